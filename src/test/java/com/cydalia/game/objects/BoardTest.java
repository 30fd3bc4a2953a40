/*
 * Drives Board and Piece directly, without any screen, once start() has loaded assets and
 * preferences. fly() overrides a new piece's random model, orientation, column and colour, steps
 * update() until the piece sticks two rows outside the ring, and hands it to the board. land()
 * then ticks the board until updatePieces() returns true, which the tests treat as the piece
 * having come to rest. Each test reads cleared blocks, cleared rows or the out-of-ring flag after
 * a landing.
 */
package com.cydalia.game.objects;

import com.cydalia.GameHarness;
import com.cydalia.game.objects.Piece.PIECE_CATEGORY;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** Board and Piece joined as BlocksMode joins them: a piece flies in, sticks, then moves each board tick. */
public class BoardTest {
    /**
     * Model 0 is three blocks across the piece's top row. Orientation 0 keeps them along a row,
     * and one quarter turn moves them into the piece's right-hand column, so VERTICAL at column 13
     * occupies column 15.
     */
    private static final int LINE = 0, HORIZONTAL = 0, VERTICAL = 1;
    private Board board;

    @Before
    public void setUp() {
        GameHarness.start();
        board = new Board();
    }

    private Piece fly(int orientation, int col, PIECE_CATEGORY category) {
        // Speed 3 rows per second: the piece starts rows + 8 out and stops at rows + 2, so it
        // sticks after about 2 s of 60 fps updates.
        Piece p = new Piece(board, 3);
        p.model = LINE;
        p.orientation = orientation;
        p.board_col = col;
        p.category = category;
        while (!p.getStickedToBoard())
            p.update(GameHarness.FRAME);
        assertEquals(board.getRows() + 2, p.board_row);
        board.addPiece(p);
        return p;
    }

    private Piece land(int orientation, int col, PIECE_CATEGORY category) {
        Piece p = fly(orientation, col, category);
        // The empty loop keeps ticking until the board reports true; it has no step limit.
        while (!board.updatePieces())
            ;
        return p;
    }

    @Test
    public void aLandingNextToItsColourClearsTheGroup() {
        Piece first = land(HORIZONTAL, 0, PIECE_CATEGORY.RED);
        assertEquals(0, first.board_row);
        assertEquals(0, board.readClearedBlocks());

        land(HORIZONTAL, 1, PIECE_CATEGORY.GREEN);
        assertEquals(0, board.readClearedBlocks());

        land(HORIZONTAL, 14, PIECE_CATEGORY.RED);   // wraps round to columns 14, 15 and 0
        assertEquals(6, board.readClearedBlocks());
        assertEquals(0, board.readClearedRows());
    }

    @Test
    public void aFullRingRowIsCleared() {
        PIECE_CATEGORY[] colours = {PIECE_CATEGORY.RED, PIECE_CATEGORY.GREEN};
        // Five horizontal lines cover columns 0 to 14 of row 0 in alternating colours, so no two
        // neighbouring pieces share a colour.
        for (int i = 0; i < 5; i++)
            land(HORIZONTAL, 3 * i, colours[i % 2]);
        assertEquals(0, board.readClearedRows());
        land(VERTICAL, 13, PIECE_CATEGORY.BLUE);    // fills column 15, rows 0 to 2
        assertEquals(1, board.readClearedRows());
        assertTrue(board.getNeedsClearing());
        assertFalse(board.getPieceOutside());
    }

    @Test
    public void aPieceLandingOutsideTheRingEndsTheGame() {
        // Each vertical line adds three rows in column 2; the test expects the first two stacks to
        // stay inside the ring and the third to reach past it.
        land(VERTICAL, 0, PIECE_CATEGORY.RED);
        land(VERTICAL, 0, PIECE_CATEGORY.GREEN);
        assertFalse(board.getPieceOutside());
        land(VERTICAL, 0, PIECE_CATEGORY.BLUE);
        assertTrue(board.getPieceOutside());
    }

    @Test
    public void dragsShiftAndTurnThePiecesOnTheBoard() {
        Piece p = fly(HORIZONTAL, 15, PIECE_CATEGORY.RED);
        // Horizontal panel drags shift the piece by whole columns and wrap round: 22.5 moves 15 to
        // 0, -20 alone moves nothing, and the further -5 moves it back to 15.
        board.inputPanelsListener(22.5f, 0);
        assertEquals(0, p.board_col);
        board.inputPanelsListener(-20, 0);
        assertEquals(0, p.board_col);
        board.inputPanelsListener(-5, 0);
        assertEquals(15, p.board_col);
        // Vertical drags turn the piece: -50 gives one quarter turn, from 0 to 1, and two drags of
        // +50 turn it back through rotate's wrap, from 1 to 0 to 3.
        board.inputPanelsListener(0, -50);
        assertEquals(VERTICAL, p.orientation);
        board.inputPanelsListener(0, 50);
        board.inputPanelsListener(0, 50);
        assertEquals(3, p.orientation);
        // Once stuck, the piece moves one row inward on each board tick.
        int row = p.board_row;
        board.updatePieces();
        assertEquals(row - 1, p.board_row);
    }
}
