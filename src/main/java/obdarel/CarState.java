package obdarel;

/**
 * Every field except mode, spriteType, engine and life keeps its Java default of 0 until set
 * elsewhere.
 */
final class CarState
{

	/**
	 * The one byte argument sets both spriteType and engine.
	 */
	CarState(byte type)
	{
		mode = 0;
		spriteType = type;
		engine = type;
		life = 0;
	}

	protected byte spriteType;
	protected byte engine;
	protected byte maxSpeed;
	protected byte accelRate;
	protected byte moveX;
	protected byte friction;
	protected int x;
	protected byte gravity;
	protected int index;
	protected byte turn;
	protected byte zone;
	protected int life;
	protected byte order;
	protected byte weight;
	protected byte unit;
	protected int width;
	protected int y;
	protected int height;
	protected byte jumpHeight;
	protected byte lapCount;
	protected byte moveY;
	protected int altitude;
	protected byte brakeRate;
	protected byte climb;
	protected byte pedal;
	protected byte mode;
}
