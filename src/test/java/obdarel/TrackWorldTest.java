/*
 * Tests TrackWorld directly on the started phone's game: the sprite pack's table and loading
 * order, reading a map, and which tiles block. It also covers the finish tile, the start placement
 * for a chosen car and stage, and the speed cap and friction in updateCar. The rules.MAP fixture
 * puts each tile kind in a known column of row 2.
 */
package obdarel;

import static obdarel.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrackWorldTest
{
	static TrackWorld game;

	@BeforeClass
	public static void startPhone() throws InterruptedException
	{
		start();
		game = canvas.game;
	}

	/**
	 * The colour of the image's top-left pixel.
	 */
	private static int colour(Image image)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** checkCollision for a car whose box lies within the tile col, row. */
	private static int hit(int col, int row)
	{
		Bounds box = new Bounds();
		box.left = col * TrackWorld.tileSize;
		box.top = row * TrackWorld.tileSize + 10;
		box.width = 20;
		box.height = 20;
		return game.checkCollision(box, TrackWorld.playerIndex);
	}

	@Test
	public void thePackTableGivesEachEntrysLengthAndTheEntriesLoadInOrder() throws Exception
	{
		game.openPak();
		assertEquals(67, game.pakCount);
		// The file is a 2-byte header, then 67 table entries of 28 bytes, then each entry's data,
		// whose length pakOffsets holds.
		int size = 2 + 67 * 28;
		for (int i = 0; i < 67; i++)
			size += game.pakOffsets[i];
		assertEquals("the table accounts for every byte", getClass().getResourceAsStream("/pakdata").available(), size);

		// loadImage takes the next entry in order, and the first is the 8-pixel cursor.
		Image cursor = game.loadImage("");
		assertEquals(8, cursor.getWidth());
		// A length of 1025 is over the 1024-byte limit, so loadImage returns null without moving
		// past that entry.
		game.pakOffsets[game.pakIndex] = 1025;
		assertNull("an entry over 1024 bytes", game.loadImage(""));
		assertEquals("and the index stays on it", 1, game.pakIndex);
		game.closePak();

		// The pack is reopened from entry 0 so loadSprites reads every entry in its own order.
		game.pakIndex = 0;
		game.openPak();
		game.loadSprites();
		assertEquals(8, game.arrowImage.getWidth());
		assertEquals("the finish tile", 0xFFFFFF, colour(game.sprites[TrackWorld.wallTile]));
		assertEquals("the first blocking tile", 0x404040, colour(game.sprites[22]));
		assertEquals("the first car", 0xD02020, colour(game.carSprites[0][7]));
		assertEquals("the second car", 0x2040D0, colour(game.carSprites[1][0]));
		assertEquals("the debris, last", 0x806040, colour(game.hudSprites[3][0]));
	}

	@Test
	public void loadMapReadsRowByRowIntoColumnsAndRows() throws ReflectiveOperationException
	{
		game.loadMap("/rules.MAP");
		assertEquals(10, TrackWorld.mapCols);
		assertEquals(8, TrackWorld.mapRows);
		// tile(5, 2) is 22 but tile(2, 5) is ground, so rows in the file are read into [col][row].
		assertEquals(22, tile(5, 2));
		assertEquals(0, tile(2, 5));
	}

	@Test
	public void obstaclesAndTheBorderBlockWhileTheFinishEndsTheStage()
	{
		game.loadMap("/rules.MAP");
		// The speed starts at zero so these checks throw no debris.
		Phone.player().weight = 0;
		Phone.player().order = 0;
		assertEquals("ground", 0, hit(3, 3));
		int[] passable = { 20, 21, 24, 25 };
		for (int col = 1; col <= 4; col++)
			assertEquals("tile " + passable[col - 1], 0, hit(col, 2));
		int[] blocking = { 22, 23, 26, 37 };
		for (int col = 5; col <= 8; col++)
			assertEquals("tile " + blocking[col - 5], 1, hit(col, 2));
		// Column 0, column 9 and row 7 are the map's outer ring, and they block even where the
		// tile is ground.
		assertEquals("the outer ring, though it is ground", 1, hit(0, 3));
		assertEquals(1, hit(9, 3));
		assertEquals(1, hit(3, 7));

		// A hit at speed 10 throws 10 / 2 = 5 pieces.
		Phone.player().weight = 10;
		hit(5, 2);
		assertEquals("half the speed in pieces", 5, debris());

		// Entering the finish tile during play returns 0 but ends the stage on results. The stage
		// also advances, which is why levelIndex is set back to 0.
		canvas.screenMode = ww_Main.STATE_PLAY;
		assertEquals(0, hit(4, 4));
		assertEquals(ww_Main.STATE_PAUSE, canvas.screenMode);
		assertEquals("stage results", 5, canvas.screenState);
		TrackWorld.levelIndex = 0;
	}

	@Test
	public void placePlayerPutsTheChosenCarOnTheStartTileFacingTheStagesHeading() throws ReflectiveOperationException
	{
		game.initCarStats();
		// Car 2 on the third stage (index 2) starts at tile (4, 36) facing up, with the second
		// car's sprite and top speed.
		game.carChoice = 2;
		TrackWorld.levelIndex = 2;
		game.resetLevel();
		TrackWorld.levelIndex = 0;
		CarState car = Phone.player();
		assertEquals(4 * 16, car.x);
		assertEquals(36 * 16, car.y);
		assertEquals("up", 0, car.unit);
		assertEquals("the second car's picture", TrackWorld.aiType, car.spriteType);
		assertEquals("and its top speed", 10, car.maxSpeed);
		assertEquals("the start tile takes its left neighbour's look", tile(3, 36), tile(4, 36));
	}

	@Test
	public void updateCarCapsTheSpeedAndFrictionPullsItToZeroEveryOtherTick()
	{
		CarState car = new CarState(TrackWorld.playerType);
		// A heading of 6 with turn 2 lies between right and down, so both speeds grow. Five ticks
		// at accelRate 4 would reach 20 without the cap of 10.
		car.turn = 2;
		car.unit = 6;
		car.accelRate = 4;
		car.maxSpeed = 10;
		car.friction = 1;
		car.pedal = 1;
		game.tick = 1;
		for (int i = 0; i < 5; i++)
			game.updateCar(car, (byte)1, (byte)1, 0);
		assertEquals("right, capped", 10, car.weight);
		assertEquals("down, capped", 10, car.order);

		// Friction applies only on even ticks: tick 1 leaves 10, tick 2 takes 1 to give 9. From
		// -1, friction 3 stops at 0 instead of going past it.
		car.pedal = 0;
		game.updateCar(car, (byte)1, (byte)1, 0);
		assertEquals("no friction on an odd tick", 10, car.weight);
		game.tick = 2;
		game.updateCar(car, (byte)1, (byte)1, 0);
		assertEquals(9, car.weight);
		car.weight = -1;
		car.friction = 3;
		game.updateCar(car, (byte)1, (byte)1, 0);
		assertEquals("stops at zero", 0, car.weight);
	}
}
