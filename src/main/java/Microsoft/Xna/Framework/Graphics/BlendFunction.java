package Microsoft.Xna.Framework.Graphics;

// Summary:
//     Defines how to combine pixels in a source and destination render target.
public enum BlendFunction
{
    //
    // Summary:
    //     Adds the source and destination values.
    Add,
    //
    // Summary:
    //     Takes the difference between the source and destination values.
    Subtract,
    //
    // Summary:
    //     Takes the difference between the destination and source values.
    ReverseSubtract,
    //
    // Summary:
    //     Selects the minimum value from the source and destination values.
    Min,
    //
    // Summary:
    //     Selects the maximum value from the source and destination values.
    Max;
}
