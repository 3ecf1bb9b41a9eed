package itc.booking.mars;

/**
 * Coarse head-pose classes. STRAIGHT means no rotation along either axis.
 */
public enum FaceDirection {
    STRAIGHT,   // No head rotation in either direction
    LEFT,       // Left head rotation
    RIGHT,      // Right head rotation
    UPWARD,     // Head rotation upwards
    DOWN,       // Head rotation downwards
}
