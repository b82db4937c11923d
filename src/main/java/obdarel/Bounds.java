package obdarel;

/**
 * Plain holder for four edge coordinates; no method here checks or orders them.
 */
final class Bounds
{
	protected int right;
	protected int top;
	protected int bottom;
	protected int left;
}
