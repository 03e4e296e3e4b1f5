package Microsoft.Xna.Framework;

public enum PlayerIndex
{
	// Summary:
	//     Player one.
	One,
	//
	// Summary:
	//     Player two.
	Two,
	//
	// Summary:
	//     Player three.
	Three,
	//
	// Summary:
	//     Player four.
	Four
}
