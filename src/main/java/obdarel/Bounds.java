package obdarel;

/**
 * Plain holder for a box's left and top edges and its size; no method here checks them.
 */
final class Bounds
{
	protected int width;
	protected int top;
	protected int height;
	protected int left;
}
