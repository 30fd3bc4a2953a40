/*
 * Runs a wrapping ring grid of 6 rows by 16 columns where 3x3-shaped pieces fall toward row 0,
 * land, and make cells vanish. updatePieces stops a piece once the row below it is blocked, writes
 * it into board_map, then schedules same-category regions and full rows for removal in disap_map.
 * update counts those timers down and empties cells that reach zero, while updateFallingRows
 * collapses one flagged row per call. The read methods hand out and reset the counters, and render
 * turns each cell's row and column into a radius and angle on the ring.
 */
package com.cydalia.game.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Queue;
import com.cydalia.game.Assets;
import com.cydalia.game.objects.Piece.PIECE_CATEGORY;
import com.cydalia.util.AudioManager;

import java.util.LinkedList;

public class Board extends AbstractGameObject {

	/**
	 * Sixteen columns split the full circle into 22.5-degree sectors, the value drawBlock and the
	 * input threshold rely on.
	 */
	private final int MAX_COLS = 16;
	private final int MAX_ROWS = 6;
	/**
	 * Seconds before the first cell of a clear vanishes, plus the extra delay per step away from
	 * it; setDisappearanceRate and the two effects change both.
	 */
	private float DISAP_TIME = 0.30f;
	private float DISAP_INCREASE = 0.025f;
	
	private LinkedList<Piece> pieces;
	private PIECE_CATEGORY board_map[][];
	/**
	 * Per-cell countdown in seconds; 10 means no countdown is running, update lowers any other
	 * value and empties the cell once it reaches zero.
	 */
	private float disap_map[][];
	private TextureRegion regBlock;
	
	/**
	 * Full rows still waiting to collapse, kept aligned with board rows as updateFallingRows
	 * shifts them down.
	 */
	private boolean clearedRows[];
	private boolean needsClearing;
	
	private int newClearedBlocks;
	private int newClearedRows;
	private int newClearedSpecialPieces;
	
	private boolean clearedWholeMap;
	
	/**
	 * Set once any landed block falls outside rows 0..5; nothing here clears it after
	 * construction.
	 */
	private boolean pieceOutsideBoard;
	
	/**
	 * Input still building toward one translation or rotation step, restarted whenever the input
	 * changes sign.
	 */
	private float nextTranslation;
	private float nextRotation;
	
	public Board ()
	{
		regBlock = Assets.instance.block.block;
		
		pieces = new LinkedList<Piece> ();
		
		board_map = new PIECE_CATEGORY[MAX_ROWS][MAX_COLS];
		disap_map = new float[MAX_ROWS][MAX_COLS];
		
		clearedRows = new boolean[MAX_ROWS];
		needsClearing = false;
		
		for (int i=0; i<MAX_ROWS; i++)
		{
			for (int j=0; j<MAX_COLS; j++)
			{
				board_map[i][j] = PIECE_CATEGORY.NULL_SPACE;
				disap_map[i][j] = 10;
			}
			clearedRows[i] = false;
		}
		
		newClearedBlocks = 0;
		newClearedRows = 0;
		newClearedSpecialPieces = 0;
		clearedWholeMap = false;
		
		pieceOutsideBoard = false;
		
		nextTranslation = 0;
		nextRotation = 0;
	}
	
	public void addPiece (Piece p)
	{
		pieces.add(p);
	}
	
	/**
	 * True when a filled shape cell at this placement is below row 0 or hits an occupied cell;
	 * shape row i maps to board row _board_row - i, and cells above the top row are allowed.
	 */
	private boolean shouldStopPiece (final int _MODEL, final int _orientation, final int _board_row, final int _board_col)
	{
		for (int i=0; i<3; i++)
		{
			for (int j=0; j<3; j++)
			{
				if (Piece.PIECES[_MODEL][_orientation][i][j] == true)
				{
					if (_board_row - i < 0)
						return true;
					
					if (_board_row - i < MAX_ROWS)
					{
						// The double modulo wraps columns both ways, e.g. (-1 % 16 + 16) % 16 = 15
						// and 17 becomes 1.
						if (board_map[_board_row-i][((_board_col + j)%MAX_COLS+MAX_COLS)%MAX_COLS] != PIECE_CATEGORY.NULL_SPACE)
						{
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	private boolean canTranslate (Piece p, final int MOVEMENT)
	{		
		if (shouldStopPiece(p.model, p.orientation, p.board_row, ((p.board_col + MOVEMENT)%MAX_COLS+MAX_COLS)%MAX_COLS) == true)
			return false;
		return true;
	}
	
	private boolean canRotate (Piece p, final int rotation)
	{
		// Orientation wraps over four states, so 0 rotated by -1 is tested as 3.
		if (shouldStopPiece(p.model, ((p.orientation + rotation)%4+4)%4, p.board_row, p.board_col) == true)
			return false;
		return true;
	}
	
	/**
	 * Only cells inside the board are written; a block above the top row is dropped and latches
	 * pieceOutsideBoard.
	 */
	private void markOnMap (Piece p)
	{
		for (int i=0; i<3; i++)
		{
			for (int j=0; j<3; j++)
			{
				if (Piece.PIECES[p.model][p.orientation][i][j] == true)
				{
					if (p.board_row - i < MAX_ROWS && p.board_row - i >= 0)
					{
						board_map[p.board_row - i][((p.board_col + j)%MAX_COLS+MAX_COLS)%MAX_COLS] = p.category;
					}
					else
					{
						pieceOutsideBoard = true;
					}
				}
			}
		}
	}
	
	/**
	 * clearedWholeMap ends true only when every occupied cell already has a countdown, so an empty
	 * board also counts.
	 */
	private void isWholeMapClear ()
	{
		clearedWholeMap = true;
		
		for (int i=0; i<MAX_ROWS; i++)
		{
			for (int j=0; j<MAX_COLS; j++)
			{
				if (board_map[i][j] != PIECE_CATEGORY.NULL_SPACE && disap_map[i][j] == 10)
				{
					clearedWholeMap = false;
					break;
				}
			}
			if (clearedWholeMap == false)
				break;
		}
	}
	
	/**
	 * Breadth-first fill from the landed piece over same-category neighbours: rows stop at the
	 * edges, columns wrap. Each step adds DISAP_INCREASE, so with defaults the piece vanishes at
	 * 0.30, neighbours at 0.325, theirs at 0.35. The piece's own cells start visited, so it clears
	 * only if it touches an older same-category cell; otherwise its timers and the block count
	 * roll back.
	 */
	private boolean clearCategoryOfPiece (Piece p)
	{
		boolean disappearedSome = false;
		// Snapshot so the count can be restored if nothing outside the piece matches.
		int clearedBlocks = newClearedBlocks;		
		boolean visited [][] = new boolean [MAX_ROWS][MAX_COLS];
		Queue<float[]> ph = new Queue<float[]>();
		
		for (int i=0; i<MAX_ROWS; i++)
		{
			for (int j=0; j<MAX_COLS; j++)
			{
				visited[i][j] = false;
			}
		}
		
		for (int i=0; i<3; i++)
		{
			if (p.board_row - i >= MAX_ROWS || p.board_row - i < 0)
				continue;
			
			for (int j=0; j<3; j++)
			{
				if (Piece.PIECES[p.model][p.orientation][i][j] == true)
				{
					visited[p.board_row-i][((p.board_col + j)%MAX_COLS+MAX_COLS)%MAX_COLS] = true;
					// Queue entries hold row, column and countdown as floats.
					ph.addLast (new float [] {p.board_row-i, ((p.board_col + j)%MAX_COLS+MAX_COLS)%MAX_COLS, DISAP_TIME});
				}
			}
		}
				
		while (ph.size > 0)
		{
			float[] obj = ph.removeFirst();
			int row = (int) obj[0];
			int col = (int) obj[1];
			float timestamp = obj[2];
			disap_map [row][col] = timestamp;
			newClearedBlocks = newClearedBlocks + 1;
			
			if (row > 0 && board_map[row-1][col] == p.category && visited[row-1][col] == false)
			{
				ph.addLast(new float[] {row-1, col, DISAP_INCREASE + timestamp});
				visited[row-1][col] = true;
				disappearedSome = true;
			}
				
			if (row < MAX_ROWS-1 && board_map[row+1][col] == p.category && visited[row+1][col] == false)
			{
				ph.addLast(new float[] {row+1, col, DISAP_INCREASE + timestamp});
				visited[row+1][col] = true;
				disappearedSome = true;
			}
			if (board_map[row][((col-1)%MAX_COLS+MAX_COLS)%MAX_COLS] == p.category
					&& visited [row][((col-1)%MAX_COLS+MAX_COLS)%MAX_COLS] == false)
			{
				ph.addLast(new float[] {row, ((col-1)%MAX_COLS+MAX_COLS)%MAX_COLS, DISAP_INCREASE + timestamp});
				visited[row][((col-1)%MAX_COLS+MAX_COLS)%MAX_COLS] = true;
				disappearedSome = true;
			}
			if (board_map[row][((col+1)%MAX_COLS+MAX_COLS)%MAX_COLS] == p.category
					&& visited [row][((col+1)%MAX_COLS+MAX_COLS)%MAX_COLS] == false)
			{
				ph.addLast(new float[] {row, ((col+1)%MAX_COLS+MAX_COLS)%MAX_COLS, DISAP_INCREASE + timestamp});
				visited[row][((col+1)%MAX_COLS+MAX_COLS)%MAX_COLS] = true;
				disappearedSome = true;
			}
		}
		
		if (disappearedSome == false)
		{
			for (int i=0; i<3; i++)
			{
				if (p.board_row - i >= MAX_ROWS || p.board_row - i < 0)
					continue;
				
				for (int j=0; j<3; j++)
				{
					if (Piece.PIECES[p.model][p.orientation][i][j] == true)
					{
						disap_map[p.board_row-i][((p.board_col + j)%MAX_COLS+MAX_COLS)%MAX_COLS] = 10;
					}
				}
			}
			newClearedBlocks = clearedBlocks;
		}
		else if (p.isSpecial())
		{
			newClearedSpecialPieces += 1;
		}
		
		return disappearedSome;
	}
	
	/**
	 * Checks each board row the piece covers; for a full row it starts a sweep from every piece
	 * column in it and flags the row so updateFallingRows can collapse it later.
	 */
	private boolean clearRowsFromPiece (Piece p)
	{
		int startingRow = 0;
		boolean clearedSome = false;
		
		// Skips shape rows still above the top so row stays in range.
		while (p.board_row - startingRow >= MAX_ROWS)
			startingRow++;
		
		for (int i=startingRow; p.board_row - i >= 0 && i < 3; i++)
		{
			int row = p.board_row - i;
			boolean deletedRow = false;
			
			// deletedRow turns true at the first empty cell and ends the scan, so it stays false
			// only for a full row.
			for (int j=0; deletedRow == false && j<MAX_COLS; j++)
			{
				if (board_map[row][j] == PIECE_CATEGORY.NULL_SPACE)
					deletedRow = true;
				else
					deletedRow = false;
			}

			if (deletedRow == false)
			{
				for (int j=0; j<3; j++)
				{
					if (Piece.PIECES[p.model][p.orientation][i][j] == true)
					{
						disappearRowFromCol (row, ((p.board_col+j)%MAX_COLS+MAX_COLS)%MAX_COLS);
					}
				}
				clearedRows[row] = true;
				needsClearing = true;
				newClearedRows += 1;
				clearedSome = true;
			}
		}
		
		return clearedSome;
	}
	
	/**
	 * Spreads outward both ways for 9 steps, covering all 16 columns with overlap, and keeps each
	 * cell's earlier time. From column 3, step 8 reaches column 11 on both sides at 0.30 + 0.025 *
	 * 8 = 0.50.
	 */
	private void disappearRowFromCol (int row, int col)
	{
		for (int i=0; i<9; i++)
		{
			float time = DISAP_TIME+DISAP_INCREASE*i;
			int rightCol = ((col + i)%MAX_COLS+MAX_COLS)%MAX_COLS;
			int leftCol = ((col - i)%MAX_COLS+MAX_COLS)%MAX_COLS;
			if (disap_map[row][rightCol] > time == true)
				disap_map[row][rightCol] = time;
			if (disap_map[row][leftCol] > time == true)
				disap_map[row][leftCol] = time;
		}
	}
	
	/**
	 * Copies each row from the one above, starting at _row, and empties the top row, deleting row
	 * _row.
	 */
	private void fallAboveRow (int _row)
	{
		int row = _row;
		while (row < MAX_ROWS)
		{
			for (int i=0; i<MAX_COLS; i++)
			{
				if (row == MAX_ROWS-1)
					board_map[row][i] = PIECE_CATEGORY.NULL_SPACE;
				else
					board_map[row][i] = board_map[row+1][i];
			}
			row++;
		}
	}
	
	@Override
	public void update (float deltaTime)
	{
		for (Piece p : pieces)
		{
			p.update (deltaTime);
		}
		for (int i=0; i<MAX_ROWS; i++)
		{
			for (int j=0; j<MAX_COLS; j++)
			{
				if (disap_map[i][j] != 10)
				{
					// A cell that has reached zero empties on the next update.
					if (disap_map[i][j] <= 0)
					{
						disap_map[i][j] = 10;
						board_map[i][j] = PIECE_CATEGORY.NULL_SPACE;
					}
					else
						disap_map[i][j] -= deltaTime;
				}
			}
		}
	}
	
	public boolean updatePieces ()
	{
		boolean pieceStopped = false;
		
		// Walks backwards so pieces.remove(i) never shifts a piece still to be visited.
		for (int i=pieces.size()-1; i>=0; i--)
		{
			Piece p;
			p = pieces.get(i);
			
			if (shouldStopPiece(p.model, p.orientation, p.board_row-1, p.board_col) == true)
			{
				// The piece must be on the map first, so the region fill and row check see it.
				markOnMap (p);
				boolean blockCleared = clearCategoryOfPiece(p);
				if (clearRowsFromPiece(p) == true)
					blockCleared = true;
				
				if (blockCleared == true)
				{
					isWholeMapClear();
					
					if (pieceOutsideBoard == false)
						AudioManager.instance.play(Assets.instance.sounds.coinSound);
				}
				else
				{
					AudioManager.instance.play(Assets.instance.sounds.hitSound, 0.4f);
				}
				pieces.remove(i);
				pieceStopped = true;
			}
			else
			{
				p.move();
			}
		}
		
		return pieceStopped;
	}
	
	/**
	 * Collapses only the lowest flagged row per call and shifts the flags with the rows, e.g.
	 * flags at rows 1 and 3 become a single flag at row 2.
	 */
	public void updateFallingRows ()
	{
		if (needsClearing == false)
			return;
		
		int i = 0;
		for (i=0; i<MAX_ROWS; i++)
		{
			if (clearedRows[i])
				break;
		}
		
		if (i == MAX_ROWS)
		{
			needsClearing = false;
			return;
		}
		
		fallAboveRow(i);
		
		while (i < MAX_ROWS-1)
		{
			clearedRows[i] = clearedRows[i+1];
			i++;
		}
		clearedRows[MAX_ROWS-1] = false;
	}
	
	@Override
	public void render (SpriteBatch batch)
	{
		for (int i=0; i<MAX_ROWS; i++)
		{
			for (int j=0; j<MAX_COLS; j++)
			{
				if (board_map[i][j] != PIECE_CATEGORY.NULL_SPACE)
					drawBlock (batch, i, j, Piece.findCategoryColor (board_map[i][j]));
			}
		}
		
		for (Piece p : pieces)
		{
			for (int i=0; i<3; i++)
			{
				for (int j=0; j<3; j++)
				{
					if (Piece.PIECES[p.model][p.orientation][i][j] == true)
					{
						// Columns are passed unwrapped and drawBlock wraps them; rows above the
						// board still draw on a wider ring.
						drawBlock (batch, p.board_row - i, p.board_col + j, Piece.findCategoryColor (p.category));
					}
				}
			}
		}
	}
	
	void drawBlock (SpriteBatch batch, float row, int col, Color color)
	{
		if (row < 0)
			return;
		
		col = (col%MAX_COLS+MAX_COLS)%MAX_COLS;
		
		// Radius and block size grow about 1.368x per row, so row 0 is the innermost ring.
		float diameter = getDiameterForRow(row);
		float sideSize = getSizeForRow(row);
		
		if (row < MAX_ROWS && disap_map[(int) row][col] != 10)
		{
			// Blocks with a countdown shrink as it drops below 0.30 s, e.g. 0.15 s draws at half
			// size.
			sideSize *= MathUtils.clamp(disap_map[(int) row][col]/0.30f, 0, 1);
		}
		// The extra half sector centres the block, e.g. column 0 sits at 11.25 degrees.
		float rotation =  col*22.5f + 22.5f/2;
		float xPos = (float) Math.cos(Math.toRadians(rotation))*diameter;
		float yPos = (float) Math.sin(Math.toRadians(rotation))*diameter;
		
		TextureRegion regPiece = Assets.instance.block.block;
		
		batch.setColor(color);
		
		batch.draw(regPiece.getTexture(), xPos-sideSize/2, yPos-sideSize/2,
				sideSize/2, sideSize/2,
				sideSize, sideSize, 1, 1, rotation-90, regPiece.getRegionX(),
				regPiece.getRegionY(), regPiece.getRegionWidth(),
				regPiece.getRegionHeight(), false, false);
	}
	
	private float getDiameterForRow (float row)
	{
		return (float) (Math.pow(1.36778, row) * 0.36175);
	}
	
	private float getSizeForRow (float row)
	{
		return (float) (Math.pow(1.36768, row) * 0.16311);
	}
	
	@Override
	public void inputPanelsListener (float translation, float rotation)
	{
		if (nextTranslation < 0 && translation > 0)
		{
			nextTranslation = translation;
		}
		else if (nextTranslation > 0 && translation < 0)
		{
			nextTranslation = translation;
		}
		else
		{
			nextTranslation += translation;
		
			// Input builds up until one column of 22.5 degrees is reached. The counter is then set
			// to zero, so extra input is thrown away and each call moves at most one step. Each
			// piece moves only if it fits.
			while (nextTranslation >= 360.0f/MAX_COLS)
			{
				nextTranslation = 0;
				for (Piece p : pieces)
				{
					if (canTranslate (p, 1) == true)
						p.translate (1);
				}
			}
		
			while (nextTranslation <= -360.0f/MAX_COLS)
			{
				nextTranslation = 0;
				for (Piece p : pieces)
				{
					if (canTranslate (p, -1) == true)
						p.translate (-1);
				}
			}
		}
		
		if (nextRotation < 0 && rotation > 0)
		{
			nextRotation = rotation;
		}
		else if (nextRotation > 0 && rotation < 0)
		{
			nextRotation = rotation;
		}
		else
		{
			nextRotation += rotation;
		
			// Rotation uses a fixed 50-unit threshold, and positive input turns pieces by -1.
			while (nextRotation >= 50)
			{
				nextRotation = 0;
				for (Piece p : pieces)
				{
					if (canRotate (p, -1) == true)
						p.rotate (-1);
				}
			}
		
			while (nextRotation <= -50.0f)
			{
				nextRotation = 0;
				for (Piece p : pieces)
				{
					if (canRotate (p, 1) == true)
						p.rotate (1);
				}
			}
		}
	}
	
	/**
	 * Fills every cell with SPECIAL_EFFECT on a countdown: 0.50 + 0.06 * (5 - row), so row 5 goes
	 * at 0.50 and row 0 at 0.80, then the default timing returns.
	 */
	public void appearanceEffect()
	{
		DISAP_TIME = 0.50f;
		DISAP_INCREASE = 0.03f;
		
		for (int i=MAX_ROWS-1; i>=0; i--)
		{
			for (int j=0; j<MAX_COLS; j++)
			{
				disap_map[i][j] = DISAP_TIME + DISAP_INCREASE*2* (MAX_ROWS-i-1);
				board_map[i][j] = PIECE_CATEGORY.SPECIAL_EFFECT;
			}
		}
		
		DISAP_TIME = 0.30f;
		DISAP_INCREASE = 0.025f;
	}
	
	/**
	 * Sets a countdown on every cell, row 5 at 0.30 and row 0 at 0.55, so occupied cells vanish
	 * from the outer ring inward.
	 */
	public void disappearanceEffect()
	{
		DISAP_TIME = 0.30f;
		DISAP_INCREASE = 0.025f;
		
		for (int i=0; i<MAX_ROWS; i++)
		{
			for (int j=0; j<MAX_COLS; j++)
			{
				disap_map[i][j] = DISAP_TIME + DISAP_INCREASE*2* (MAX_ROWS-i-1);
			}
		}
	}
	
	public void setDisappearanceRate (float rate)
	{
		// At or below 0.30 a clear vanishes all at once after rate; above it, e.g. 1.2 gives 0.30
		// plus 0.1 per step.
		if (rate <=0.30f)
		{
			DISAP_TIME = rate;
			DISAP_INCREASE = 0;
		}
		else
		{
			DISAP_TIME = 0.30f;
			DISAP_INCREASE = (rate - 0.30f)/9;
		}
	}
	
	public boolean getPieceOutside ()
	{
		return pieceOutsideBoard;
	}
	
	public boolean getNeedsClearing ()
	{
		return needsClearing;
	}
	
	/**
	 * Each read returns the count and resets it to zero, so each clear is reported once.
	 */
	public int readClearedBlocks ()
	{
		int temp = newClearedBlocks;
		newClearedBlocks = 0;
		return temp;
	}
	
	public int readClearedRows ()
	{
		int temp = newClearedRows;
		newClearedRows = 0;
		return temp;
	}
	
	public int readSpecialPieces ()
	{
		int temp = newClearedSpecialPieces;
		newClearedSpecialPieces = 0;
		return temp;
	}
	
	public boolean readClearedMap ()
	{
		boolean temp = clearedWholeMap;
		clearedWholeMap = false;
		return temp;
	}
	
	public int getCols ()
	{
		return MAX_COLS;
	}
	
	public int getRows ()
	{
		return MAX_ROWS;
	}
}
