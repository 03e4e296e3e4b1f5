package Microsoft.Xna.Framework.Graphics;

// Summary:
//     Comparison function used by alpha, stencil, and depth tests.
public enum CompareFunction
{
    //
    // Summary:
    //     Always pass the test.
    Always,
    //
    // Summary:
    //     Never pass the test.
    Never,
    //
    // Summary:
    //     Pass the test if the new value is less than the current value.
    Less,
    //
    // Summary:
    //     Pass the test if the new value is less than or equal to the current value.
    LessEqual,
    //
    // Summary:
    //     Pass the test if the new value is equal to the current value.
    Equal,
    //
    // Summary:
    //     Pass the test if the new value is greater than or equal to the current value.
    GreaterEqual,
    //
    // Summary:
    //     Pass the test if the new value is greater than the current value.
    Greater,
    //
    // Summary:
    //     Pass the test if the new value is not equal to the current value.
    NotEqual;
}
