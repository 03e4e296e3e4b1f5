/*
 * Static shape tables for seven four-block pieces. Each type has four orientation rows of block
 * offsets around a pivot cell at (0,0). The rows are gathered into one array whose order matches
 * the piece-type enum, so a type's ordinal and a rotation index select the offsets to add to a
 * piece's position. All tables are public, static and non-final, so any caller can modify them for
 * every other caller.
 */
package SSS.BTM;

import Microsoft.Xna.Framework.Point;
import Microsoft.Xna.Framework.Vector2;

public class PieceDefVars {

    /**
     * Constant order is O, L, J, S, Z, I, T. PiecesRotOffsets, PieceNumBloc and PiecePivotId are
     * indexed in this same order, so reordering the constants means reordering those arrays too.
     */
    public enum ePiece_Type {
	    ePiece_Type_O,
	    ePiece_Type_L,
	    ePiece_Type_J,
	    ePiece_Type_S,
	    ePiece_Type_Z,
	    ePiece_Type_I,
	    ePiece_Type_T,
	    /**
	     * This last constant is not a piece; its ordinal, 7, is the number of piece types.
	     */
	    ePiece_Type_Num	}

	/**
	 * Each entry is 4, matching the four offsets in every orientation row below.
	 */
	public static int PieceNumBloc[] = {4,4,4,4,4,4,4};
	/**
	 * Holds one entry per piece type; Java starts every entry at zero, and nothing in this class
	 * sets them.
	 */
	public static int PiecePivotId[] = new int[7];
	/**
	 * Rows are orientations 0 to 3: row 0 lays the bar along x from -1 to 2, and row 1 lays it
	 * along y from -1 to 2.
	 */
	public static Vector2 Piece_I_rotOffets[][] = 
	{
		{new Vector2(-1,0),new Vector2(0,0),new Vector2(1,0),new Vector2(2,0)},
		{new Vector2(0,-1),new Vector2(0,0),new Vector2(0,1),new Vector2(0,2)},
		{new Vector2(1,0),new Vector2(0,0),new Vector2(-1,0),new Vector2(-2,0)},
		{new Vector2(0,1),new Vector2(0,0),new Vector2(0,-1),new Vector2(0,-2)}
	};

	/**
	 * In the J and Z tables the pivot (0,0) is the third offset, while in the other five tables it
	 * is the second.
	 */
	public static Vector2 Piece_J_rotOffets[][] =
	{
		{new Vector2(1,-1),new Vector2(1,0),new Vector2(0,0),new Vector2(-1,0)},
		{new Vector2(-1,-1),new Vector2(0,-1),new Vector2(0,0),new Vector2(0,1)},
		{new Vector2(-1,1),new Vector2(-1,0),new Vector2(0,0),new Vector2(1,0)},
		{new Vector2(1,1),new Vector2(0,1),new Vector2(0,0),new Vector2(0,-1)}
	};

	public static Vector2 Piece_L_rotOffets[][] = 
	{
		{new Vector2(1,0),new Vector2(0,0),new Vector2(-1,0),new Vector2(-1,-1)},
		{new Vector2(0,-1),new Vector2(0,0),new Vector2(0,1),new Vector2(-1,1)},
		{new Vector2(-1,0),new Vector2(0,0),new Vector2(1,0),new Vector2(1,1)},
		{new Vector2(0,1),new Vector2(0,0),new Vector2(0,-1),new Vector2(1,-1)}
	};

	/**
	 * All four rows are identical, so rotating O never moves its cells.
	 */
	public static Vector2 Piece_O_rotOffets[][] =
	{
		{new Vector2(0,-1),new Vector2(0,0),new Vector2(-1,-1),new Vector2(-1,0)},
		{new Vector2(0,-1),new Vector2(0,0),new Vector2(-1,-1),new Vector2(-1,0)},
		{new Vector2(0,-1),new Vector2(0,0),new Vector2(-1,-1),new Vector2(-1,0)},
		{new Vector2(0,-1),new Vector2(0,0),new Vector2(-1,-1),new Vector2(-1,0)}
	};

	public static Vector2 Piece_S_rotOffets[][] = 
	{
		{new Vector2(1,0),new Vector2(0,0),new Vector2(0,-1),new Vector2(-1,-1)},
		{new Vector2(0,-1),new Vector2(0,0),new Vector2(-1,0),new Vector2(-1,1)},
		{new Vector2(-1,0),new Vector2(0,0),new Vector2(0,1),new Vector2(1,1)},
		{new Vector2(0,1),new Vector2(0,0),new Vector2(1,0),new Vector2(1,-1)}
	};

	public static Vector2 Piece_T_rotOffets[][] = 
	{
		{new Vector2(1,0),new Vector2(0,0),new Vector2(-1,0),new Vector2(0,-1)},
		{new Vector2(0,-1),new Vector2(0,0),new Vector2(0,1),new Vector2(-1,0)},
		{new Vector2(-1,0),new Vector2(0,0),new Vector2(1,0),new Vector2(0,1)},
		{new Vector2(0,1),new Vector2(0,0),new Vector2(0,-1),new Vector2(1,0)}
	};

	public static Vector2 Piece_Z_rotOffets[][] =
	{
		{new Vector2(1,-1),new Vector2(0,-1),new Vector2(0,0),new Vector2(-1,0)},
		{new Vector2(-1,-1),new Vector2(-1,0),new Vector2(0,0),new Vector2(0,1)},
		{new Vector2(-1,1),new Vector2(0,1),new Vector2(0,0),new Vector2(1,0)},
		{new Vector2(1,1),new Vector2(1,0),new Vector2(0,0),new Vector2(0,-1)}
	};

	public static Vector2 PiecesRotOffsets[][][] =
	{
		Piece_O_rotOffets,
		Piece_L_rotOffets,
		Piece_J_rotOffets,
		Piece_S_rotOffets,
		Piece_Z_rotOffets,
		Piece_I_rotOffets,
		Piece_T_rotOffets
	};

	/**
	 * Unit steps to the four orthogonal neighbours, in the order +x, -x, +y, -y.
	 */
	public static Point PieceLinkOffets[] =
	{
		new Point(1,0),
		new Point(-1,0),
		new Point(0,1),
		new Point(0,-1)
	};


}
