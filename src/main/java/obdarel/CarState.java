package obdarel;

/**
 * Every field except mode, speed, engine and roadOffset keeps its Java default of 0 until set
 * elsewhere.
 */
final class CarState
{

	/**
	 * The one byte argument sets both speed and engine.
	 */
	CarState(byte byte0)
	{
		mode = 0;
		speed = byte0;
		engine = byte0;
		roadOffset = 0;
	}

	protected byte speed;
	protected byte engine;
	protected byte kickRate;
	protected byte accelRate;
	protected byte position;
	protected byte xPos;
	protected int yPos;
	protected byte gear;
	protected int index;
	protected byte turn;
	protected byte zone;
	protected int roadOffset;
	protected byte order;
	protected byte weight;
	protected byte unit;
	protected int quality;
	protected int velocity;
	protected int distance;
	protected byte jumpHeight;
	protected byte lapCount;
	protected byte counter;
	protected int nitro;
	protected byte brakeRate;
	protected byte fuel;
	protected byte health;
	protected byte mode;
}
