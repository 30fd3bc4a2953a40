package com.cydalia.game.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.cydalia.util.Constants;

/**
 * A 3x3 piece of blocks. It flies in along its column from off screen until it reaches the rows
 * just outside the ring; from then on the Board moves it, one row inward per board tick.
 */
public class Piece extends AbstractGameObject {

	public enum PIECE_CATEGORY { NULL_SPACE, SPECIAL_EFFECT, RED, GREEN, BLUE, YELLOW }

	/**
	 * PIECES[model][orientation][row][col]. Each orientation is a quarter turn of the one before.
	 */
	public static final boolean PIECES[][][][];

	static
	{
		final String[] SHAPES = { "111000000", "110100000", "111010000", "111100000", "011110000" };
		PIECES = new boolean[SHAPES.length][4][3][3];
		for (int m=0; m<SHAPES.length; m++)
		{
			for (int i=0; i<9; i++)
				PIECES[m][0][i/3][i%3] = SHAPES[m].charAt(i) == '1';
			for (int o=1; o<4; o++)
				for (int i=0; i<3; i++)
					for (int j=0; j<3; j++)
						PIECES[m][o][i][j] = PIECES[m][o-1][2-j][i];
		}
	}

	private static final Color[] CATEGORY_COLORS = { Color.CLEAR, null,
			new Color(1, 0.3f, 0.3f, 1), new Color(0.3f, 1, 0.3f, 1),
			new Color(0.3f, 0.5f, 1, 1), new Color(1, 1, 0.3f, 1) };

	public int model;
	public int orientation;
	public int board_row;
	public int board_col;
	public PIECE_CATEGORY category;

	private Board board;
	private float speed;
	// Distance from the centre in rows, fractional while flying in.
	private float rowPosition;
	private boolean special;
	private boolean stickedToBoard;
	private boolean disappearing;
	private float alpha;
	private Color color;

	public Piece (Board board, float speed)
	{
		this.board = board;
		this.speed = speed;
		model = MathUtils.random(PIECES.length-1);
		orientation = MathUtils.random(3);
		board_col = MathUtils.random(board.getCols()-1);
		category = PIECE_CATEGORY.values()[MathUtils.random(2, PIECE_CATEGORY.values().length-1)];
		// Far enough out to start off screen.
		rowPosition = board.getRows() + 8;
		board_row = (int) rowPosition;
		special = MathUtils.random(5) == 0;
		stickedToBoard = false;
		disappearing = false;
		alpha = 1;
		color = new Color();
	}

	public static Color findCategoryColor (PIECE_CATEGORY category)
	{
		if (category == PIECE_CATEGORY.SPECIAL_EFFECT)
			return Constants.theColor;
		return CATEGORY_COLORS[category.ordinal()];
	}

	@Override
	public void update (float deltaTime)
	{
		if (disappearing)
			alpha = Math.max(0, alpha - deltaTime*2);
		if (stickedToBoard)
			return;

		// The whole 3x3 stops just outside the ring, where the board's collision ignores it.
		rowPosition = Math.max(rowPosition - speed*deltaTime, board.getRows() + 2);
		board_row = (int) Math.ceil(rowPosition);
		stickedToBoard = board_row == board.getRows() + 2;
	}

	public boolean getStickedToBoard ()
	{
		return stickedToBoard;
	}

	public void move ()
	{
		board_row--;
	}

	public void translate (int movement)
	{
		board_col = ((board_col + movement)%board.getCols()+board.getCols())%board.getCols();
	}

	public void rotate (int rotation)
	{
		orientation = ((orientation + rotation)%4+4)%4;
	}

	public boolean isSpecial ()
	{
		return special;
	}

	public void disappear ()
	{
		disappearing = true;
	}

	@Override
	public void render (SpriteBatch batch)
	{
		color.set(findCategoryColor(category)).a = alpha;
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				if (PIECES[model][orientation][i][j])
					board.drawBlock(batch, rowPosition - i, board_col + j, color);
	}
}
