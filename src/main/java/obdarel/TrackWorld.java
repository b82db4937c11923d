/*
 * Runs a top-down driving round on a byte tile map. It loads images in a fixed order from packed
 * resource files, reads a level map, places and moves cars, and draws tiles, tyre trails, effects,
 * cars and a speed-and-time readout through MIDP Graphics. Cars and short-lived effects share the
 * CarState type and the same per-tick step in updateCar, which treats weight as x velocity and
 * order as y velocity. openPak must run before loadSprites, which reads entries in sequence and
 * closes the pak. initCarStats must run before resetLevel so that spawnCar copies nonzero speeds.
 * Each frame, updateCars and updateEffects advance state, and checkCollision reports blocked
 * moves, calls host.startRound on a wall tile and spawns sparks.
 */
package obdarel;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TrackWorld
{
    /**
     * Allocates every array at the sizes held in the static fields, so those fields must hold
     * their final values before construction. Each car and effect slot gets its own CarState, and
     * all of them start with life 0 only if CarState does so.
     */
    TrackWorld( GameCanvas game )
    {
        host = game;
        // Only rows 1 and 2 are filled, by initCarStats; spawnCar reads row 1 for the player type
        // and row 2 for the AI type.
        carStats = new int[ 3 ][ 3 ];
        rankTable = new int[ 11 ][ 2 ];
        // Indexed as [car][segment][0 = x, 1 = y]. Segment 0 is the newest point and trailLength -
        // 1 the oldest.
        trails = new int[ 2 ][ trailLength ][ 2 ];
        // Sized from the default 120 by 120 until loadMap replaces the array with the dimensions
        // read from a level file.
        tiles = new byte[ mapCols ][ mapRows ];
        loopIndex = 0;
        // loopIndex is a static counter shared with several other methods, so its value means
        // nothing between calls.
        while( loopIndex < carCount )
        {
            cars[ loopIndex ] = new CarState( initialType );
            loopIndex++;
        } 
        loopIndex = 0;
        while( loopIndex < maxEffects )
        {
            effects[ loopIndex ] = new CarState( effectType );
            loopIndex++;
        } 
        sprites = new Image[ spriteCount ];
        carSprites = new Image[ carTypeCount ][ 12 ];
        hudSprites = new Image[ hudTypeCount ][ 10 ];
    }

    /**
     * Math.abs returns Integer.MIN_VALUE unchanged, so in that one case the result is negative and
     * a following % gives a negative remainder.
     */
    public final int nextRandom()
    {
        return Math.abs( random.nextInt() );
    }

    /**
     * Drops the stream and the read buffer so their memory can be reclaimed once every image has
     * been read. If close throws, the exception is swallowed and both fields keep their values.
     */
    public final void closePak()
    {
        try
        {
            pakStream.close();
            pakStream = null;
            readBuffer = null;
            System.gc();
            return;
        }
        catch( Exception exc )
        {
            return;
        }
    }
    
    public final void openPak()
    {
        try
        {
            // Each entry is read whole into this buffer, so any entry longer than 1024 bytes makes
            // the read throw; loadImage then returns null.
            readBuffer = new byte[ 1024 ];
            InputStream stream;
            // The spakdata resource is preferred when present. The flag recorded here decides the
            // per-entry header layout below and the continuation file names used later in
            // loadImage.
            if( ( stream = (InputStream)getClass().getResourceAsStream( "/spakdata" ) ) == null )
            {
                usingSpakData = false;
                pakStream = new DataInputStream( getClass().getResourceAsStream( "/pakdata" ) );
            }
            else
            {
                pakStream = new DataInputStream( stream );
                usingSpakData = true;
            }
            // The entry count is a little-endian 16-bit value: bytes 0x34 then 0x12 give 0x1234,
            // or 4660 entries. Masking with 255 stops sign extension of the signed bytes.
            pakStream.read( readBuffer, 0, 1 );
            int lo = (int)readBuffer[ 0 ];
            pakStream.read( readBuffer, 0, 1 );
            int hi = (int)readBuffer[ 0 ];
            pakCount = (short)( ( hi & 255 ) << 8 | lo & 255 );
            pakOffsets = new short[ pakCount ];
            // Relies on pakIndex being 0 here; it is reset to 0 after the table is read, so the
            // first loadImage call reads entry 0.
            while( pakIndex < pakCount )
            {
                if( !usingSpakData )
                {
                    // skip the entry header of the plain pak format
                    for( loopIndex = 0; loopIndex < 24; loopIndex++ )
                        pakStream.readByte();
                    // In the plain format the two bytes after the 24 skipped ones are discarded
                    // too, leaving 26 header bytes before each size.
                    pakStream.read( readBuffer, 0, 1 );
                    pakStream.read( readBuffer, 0, 1 );
                }
                pakStream.read( readBuffer, 0, 1 );
                lo = (int)readBuffer[ 0 ];
                pakStream.read( readBuffer, 0, 1 );
                hi = (int)readBuffer[ 0 ];
                // Stores the byte length of each entry, which loadImage uses as its read length.
                // The short cast turns lengths above 32767 negative.
                pakOffsets[ pakIndex ] = (short)( ( hi & 255 ) << 8 | lo & 255 );
                pakIndex++;
            }
            // From here pakIndex counts entries already consumed, and the stream sits at the first
            // image's data.
            pakIndex = 0;
            return;
        }
        catch( Exception exc )
        {
            return;
        }
    }
    
    /**
     * Reads the next entry's bytes in table order and decodes them as an image; the argument plays
     * no part in choosing the entry. When read returns -1, the current file is exhausted, so it is
     * closed and the next numbered file is opened and the whole entry is read from there.
     * Otherwise readFully pulls the remaining bytes from the same stream, so an entry cannot be
     * split across two files.
     */
    public final Image loadImage( String name )
    {
        Image img;
        try
        {
            int got = pakStream.read( readBuffer, 0, pakOffsets[ pakIndex ] );
            if( got == -1 )
            {
                System.gc();
                pakStream.close();
                pakStream = null;
                System.gc();
                // The counter starts at 0 and is incremented first, so the first continuation
                // resource is "/pakdata1" or "/spakdata1".
                pakFileNumber++;
                if( usingSpakData )
                    pakStream = new DataInputStream( getClass().getResourceAsStream( (new StringBuffer()).append( "/spakdata" ).append( pakFileNumber ).toString() ) );
                else
                    pakStream = new DataInputStream( getClass().getResourceAsStream( (new StringBuffer()).append( "/pakdata" ).append( pakFileNumber ).toString() ) );
                pakStream.readFully( readBuffer, 0, pakOffsets[ pakIndex ] );
            }
            else
                pakStream.readFully( readBuffer, got, pakOffsets[ pakIndex ] - got );
            // pakIndex advances only after a successful decode. A failure returns null before the
            // increment, and the next call then starts with the same table entry at the stream's
            // current position.
            img = Image.createImage( readBuffer, 0, pakOffsets[ pakIndex ] );
            pakIndex++;
            return img;
        }
        catch( Exception exc )
        {
            return null;
        }
        
    }

    /**
     * Each assignment consumes one pak entry, so the order of these calls must match the order of
     * entries in the pak exactly. Inserting or moving a line shifts every image after it. Returns
     * hudSprites[0][0], which a caller can test for null to detect a failed load.
     */
    public final Image loadSprites()
    {
        try
        {
            titleImage = loadImage( "" );
            arrowImage = loadImage( "" );
            // Slots 0 and 1 hold the same Image object.
            sprites[ 1 ] = sprites[ 0 ] = loadImage( "" );
            sprites[ 2 ] = loadImage( "" );
            sprites[ 3 ] = loadImage( "" );
            sprites[ 4 ] = loadImage( "" );
            sprites[ 5 ] = loadImage( "" );
            sprites[ 6 ] = loadImage( "" );
            sprites[ 7 ] = loadImage( "" );
            sprites[ 8 ] = loadImage( "" );
            sprites[ 9 ] = loadImage( "" );
            sprites[ 10 ] = loadImage( "" );
            sprites[ 11 ] = loadImage( "" );
            sprites[ 12 ] = loadImage( "" );
            sprites[ 13 ] = loadImage( "" );
            sprites[ 14 ] = loadImage( "" );
            sprites[ 15 ] = loadImage( "" );
            sprites[ 16 ] = loadImage( "" );
            sprites[ 17 ] = loadImage( "" );
            // wallTile is 19, so this fills sprites[19], the image drawTiles uses for the wall
            // tile value.
            sprites[ wallTile ] = loadImage( "" );
            sprites[ 20 ] = loadImage( "" );
            sprites[ 21 ] = loadImage( "" );
            sprites[ 22 ] = loadImage( "" );
            sprites[ 23 ] = loadImage( "" );
            sprites[ 24 ] = loadImage( "" );
            sprites[ 25 ] = loadImage( "" );
            sprites[ 26 ] = loadImage( "" );
            sprites[ 27 ] = loadImage( "" );
            sprites[ 28 ] = loadImage( "" );
            sprites[ 29 ] = loadImage( "" );
            sprites[ 30 ] = loadImage( "" );
            sprites[ 31 ] = loadImage( "" );
            sprites[ 32 ] = loadImage( "" );
            sprites[ 33 ] = loadImage( "" );
            sprites[ 34 ] = loadImage( "" );
            sprites[ 35 ] = loadImage( "" );
            sprites[ 36 ] = loadImage( "" );
            sprites[ 37 ] = loadImage( "" );
            // The player row gets 12 frames. Frames 0 to 7 are car headings, and drawCars takes
            // frames 8 to 11 of row 0 as shadows.
            carSprites[ playerType ][ 0 ] = loadImage( "" );
            carSprites[ playerType ][ 1 ] = loadImage( "" );
            carSprites[ playerType ][ 2 ] = loadImage( "" );
            carSprites[ playerType ][ 3 ] = loadImage( "" );
            carSprites[ playerType ][ 4 ] = loadImage( "" );
            carSprites[ playerType ][ 5 ] = loadImage( "" );
            carSprites[ playerType ][ 6 ] = loadImage( "" );
            carSprites[ playerType ][ 7 ] = loadImage( "" );
            carSprites[ playerType ][ 8 ] = loadImage( "" );
            carSprites[ playerType ][ 9 ] = loadImage( "" );
            carSprites[ playerType ][ 10 ] = loadImage( "" );
            carSprites[ playerType ][ 11 ] = loadImage( "" );
            // The AI row gets only the eight heading frames, which matches the frame range unit /
            // turn yields when turn is 2.
            carSprites[ aiType ][ 0 ] = loadImage( "" );
            carSprites[ aiType ][ 1 ] = loadImage( "" );
            carSprites[ aiType ][ 2 ] = loadImage( "" );
            carSprites[ aiType ][ 3 ] = loadImage( "" );
            carSprites[ aiType ][ 4 ] = loadImage( "" );
            carSprites[ aiType ][ 5 ] = loadImage( "" );
            carSprites[ aiType ][ 6 ] = loadImage( "" );
            carSprites[ aiType ][ 7 ] = loadImage( "" );
            // Frames 5 to 8 reuse frames 3 to 0 in reverse, so an animation running 0 to 8 plays
            // forward then back. The dust puffs from updateCars cycle through frames 0 to 7 of
            // this row.
            hudSprites[ 0 ][ 8 ] = hudSprites[ 0 ][ 0 ] = loadImage( "" );
            hudSprites[ 0 ][ 7 ] = hudSprites[ 0 ][ 1 ] = loadImage( "" );
            hudSprites[ 0 ][ 6 ] = hudSprites[ 0 ][ 2 ] = loadImage( "" );
            hudSprites[ 0 ][ 5 ] = hudSprites[ 0 ][ 3 ] = loadImage( "" );
            hudSprites[ 0 ][ 4 ] = loadImage( "" );
            // drawHud uses row 2 frames 1 and 2 as icons. Row 3 frame 0 is the spark image that
            // checkCollision's effects, type 3, draw.
            hudSprites[ 2 ][ 0 ] = loadImage( "" );
            hudSprites[ 2 ][ 1 ] = loadImage( "" );
            hudSprites[ 2 ][ 2 ] = loadImage( "" );
            hudSprites[ 3 ][ 0 ] = loadImage( "" );
            // Must come after the last loadImage, since it nulls the stream and the buffer.
            closePak();
        }
        catch( Exception exc )
        {
            // Any exception not already caught inside loadImage marks the load as failed through
            // the returned value.
            hudSprites[ 0 ][ 0 ] = null;
        }
        return hudSprites[ 0 ][ 0 ];
    }

    /**
     * Puts every trail point of every car at the car's current position, so the first trail
     * segments drawn have zero length instead of running from (0,0).
     */
    final void initTrails()
    {
        for( byte carIdx = 0; carIdx < carCount; carIdx++ )
        {
            for( byte segIdx = (byte)( trailLength - 1 ); segIdx >= 0; segIdx-- )
            {
                trails[ carIdx ][ segIdx ][ 0 ] = cars[ carIdx ].x;
                trails[ carIdx ][ segIdx ][ 1 ] = cars[ carIdx ].y;
            }

        }

    }

    /**
     * Values by column: 0 is half the top speed, 1 is the acceleration step, 2 is not read by the
     * code shown. For example, the player type gets maxSpeed 10 * 2 = 20 and accelRate 1, and the
     * AI type gets maxSpeed 10 and accelRate 2.
     */
    public final void initCarStats()
    {
        carStats[ 1 ][ 0 ] = 10;
        carStats[ 1 ][ 1 ] = 1;
        carStats[ 1 ][ 2 ] = 3;
        carStats[ 2 ][ 0 ] = 5;
        carStats[ 2 ][ 1 ] = 2;
        carStats[ 2 ][ 2 ] = 5;
    }

    /**
     * File layout: one byte of column count, one byte of row count, then one tile byte per cell in
     * row-major order. The tiles are stored as [col][row]. Counts are signed bytes, so the map
     * cannot exceed 127 in either direction. Errors are swallowed.
     */
    public final void loadMap( String name )
    {
        try
        {
            byte raw[] = new byte[ 4 ];
            DataInputStream stream = new DataInputStream( getClass().getResourceAsStream( name ) );
            stream.read( raw, 0, 1 );
            // mapCols and mapRows are static and are rewritten before the array is allocated, so
            // every later bound check uses the loaded size.
            mapCols = raw[ 0 ];
            stream.read( raw, 0, 1 );
            mapRows = raw[ 0 ];
            tiles = new byte[ mapCols ][ mapRows ];
            for( int row = 0; row < mapRows; row++ )
            {
                for( int col = 0; col < mapCols; col++ )
                {
                    stream.read( raw, 0, 1 );
                    tiles[ col ][ row ] = raw[ 0 ];
                }
            }

            // Closed only on success; if an exception is thrown, the stream is left to be
            // collected.
            stream.close();
            return;
        }
        catch( Exception exc )
        {
            return;
        }
    }

    /**
     * Order matters: the map must be loaded before placePlayer, which tests candidate spots
     * against tiles and looks for the start tile. initTrails and centerCamera both read the
     * position placePlayer sets.
     */
    public final void resetLevel()
    {
        tick = 0;
        throttleFourth = false;
        throttleThird = false;
        brakeAlt = false;
        steerRightAlt = false;
        steerLeftAlt = false;
        throttleAlt = false;
        steerRightKey = false;
        steerLeftKey = false;
        brakeKey = false;
        throttleKey = false;
        nitroKey = false;
        turboKey = false;
        brakeFourth = false;
        steerRightFourth = false;
        steerLeftFourth = false;
        throttleSixth = false;
        steerRightThird = false;
        steerLeftThird = false;
        brakeThird = false;
        throttleFifth = false;
        // For example, levelIndex 0 loads "/maps/level1.MAP".
        loadMap( (new StringBuffer()).append( "/maps/level" ).append( levelIndex + 1 ).append( ".MAP" ).toString() );
        for( int effectIndex = 0; effectIndex < maxEffects; effectIndex++ )
            effects[ effectIndex ].life = 0;

        for( int carIndex = 0; carIndex < carCount; carIndex++ )
            cars[ carIndex ].life = 0;

        placePlayer();
        initTrails();
        centerCamera();
    }

    /**
     * Frees every car slot, spawns only the player's car, sets its starting heading by level, and
     * then moves it onto the start tile.
     */
    final void placePlayer()
    {
        for( int carIndex = 0; carIndex < carCount; carIndex++ )
            cars[ carIndex ].life = 0;

        // With car 1 the player drives the player-type car; otherwise it drives the AI-type body.
        // The engine is always the player type.
        if( carChoice == 1 )
            playerIndex = focusIndex = spawnCar( playerType, playerType );
        else
            playerIndex = focusIndex = spawnCar( aiType, playerType );
        // unit is a heading from 0 to 15. Each car's sprite frame is unit / turn, so with turn 2
        // the value 4 shows frame 2 and 0 shows frame 0. Levels without a case here keep the 1
        // that spawnCar sets.
        if( levelIndex == 0 )
            cars[ focusIndex ].unit = 4;
        if( levelIndex == 1 )
            cars[ focusIndex ].unit = 8;
        if( levelIndex == 2 )
            cars[ focusIndex ].unit = 0;
        if( levelIndex == 3 )
            cars[ focusIndex ].unit = 4;
        if( levelIndex == 4 )
            cars[ focusIndex ].unit = 4;
        // the start tile marks the player's position and takes the look of its left neighbour
        for( int row = 0; row < mapRows; row++ )
        {
            for( int col = 0; col < mapCols; col++ )
                switch( tiles[ col ][ row ] )
                {
                case 40: // '('
                    // The scan runs row by row, so if several start tiles exist the last one in
                    // row-major order wins. Each one is overwritten with the tile to its left, so
                    // a start tile in column 0 would index column -1.
                    cars[ focusIndex ].x = col * tileSize;
                    cars[ focusIndex ].y = row * tileSize;
                    tiles[ col ][ row ] = tiles[ col - 1 ][ row ];
                    break;
                }

        }

    }

    /**
     * Takes the first free car slot (life 0), picks random tile-aligned spots until checkCollision
     * accepts one, and fills in default physics. The first argument picks the sprite row and the
     * speed stats; the second is stored as engine, which updateCar compares against the type
     * constants to decide on speed clamping.
     */
    final byte spawnCar( byte type, int engine )
    {
        boolean flag = false;
        Bounds bnd = new Bounds();
        byte carIndex;
        // A slot is free when its life is 0. If every slot is in use, carCount comes back
        // unchanged, which is not a valid index into cars.
        for( carIndex = 0; carIndex < carCount && cars[ carIndex ].life != 0; carIndex++ );
        if( carIndex == carCount )
            return carIndex;
        while( !flag ) 
        {
            // With 120 columns, x is a tile column from 0 to 113, which becomes a pixel x from 0
            // to 1808 once multiplied by 16.
            cars[ carIndex ].x = nextRandom() % ( mapCols - 6 );
            cars[ carIndex ].y = nextRandom() % ( mapRows - 6 );
            cars[ carIndex ].x *= 16;
            cars[ carIndex ].y *= 16;
            cars[ carIndex ].width = 20;
            cars[ carIndex ].height = 20;
            cars[ carIndex ].altitude = 0;
            bnd.width = cars[ carIndex ].width;
            bnd.height = cars[ carIndex ].height;
            bnd.left = cars[ carIndex ].x;
            bnd.top = cars[ carIndex ].y;
            // A wall tile under the box also makes checkCollision return 0, after host.startRound
            // runs, so it ends the search as well. A spot on the outer ring of tiles returns 1 and
            // is retried.
            if( checkCollision( bnd, carIndex ) == 0 )
                flag = true;
        }
        // jumpHeight 0 makes the animation limit jumpHeight * zone equal to 0, so updateCar resets
        // index to 0 on every driven tick.
        cars[ carIndex ].jumpHeight = 0;
        cars[ carIndex ].zone = 1;
        cars[ carIndex ].weight = 0;
        cars[ carIndex ].order = 0;
        cars[ carIndex ].pedal = 0;
        cars[ carIndex ].index = 0;
        // The sprite type selects the row in carSprites. The engine field decides whether the
        // speed clamp applies.
        cars[ carIndex ].spriteType = type;
        cars[ carIndex ].engine = (byte)engine;
        cars[ carIndex ].turn = 1;
        // Only the two known types get life 100. A car of any other type keeps life 0, so
        // updateCars and drawCars skip it.
        if( type == playerType )
        {
            cars[ carIndex ].life = 100;
            cars[ carIndex ].accelRate = (byte)carStats[ 1 ][ 1 ];
            cars[ carIndex ].maxSpeed = (byte)( carStats[ 1 ][ 0 ] * 2 );
            cars[ carIndex ].turn = 2;
        } else
        if( type == aiType )
        {
            cars[ carIndex ].life = 100;
            cars[ carIndex ].accelRate = (byte)carStats[ 2 ][ 1 ];
            cars[ carIndex ].maxSpeed = (byte)( carStats[ 2 ][ 0 ] * 2 );
            cars[ carIndex ].turn = 2;
        }
        // Sets the starting heading to 1, which placePlayer then overrides per level. friction 1
        // takes one unit of speed off each axis on every even tick.
        cars[ carIndex ].unit = 1;
        cars[ carIndex ].friction = 1;
        cars[ carIndex ].gravity = 0;
        // Clears the shared counter for the next user.
        loopIndex = 0;
        return carIndex;
    }

    /**
     * Converts world pixels to screen pixels by subtracting the camera origin.
     */
    final int toScreenX( int x )
    {
        return x - cameraX;
    }

    final int toScreenY( int y )
    {
        return y - cameraY;
    }

    /**
     * Puts the focus car at the centre of the view, then clamps to the map. For example, with a
     * 176-pixel-wide view and a car at x = 50, cameraX is 50 - 88 = -38, clamped to 0. On a
     * 120-column map it can be at most 1920 - 176 = 1744.
     */
    final void centerCamera()
    {
        cameraX = cars[ focusIndex ].x - viewWidth / 2;
        cameraY = cars[ focusIndex ].y - viewHeight / 2;
        if( cameraX < 0 )
            cameraX = 0;
        if( cameraX > mapCols * tileSize - viewWidth )
            cameraX = mapCols * tileSize - viewWidth;
        if( cameraY < 0 )
            cameraY = 0;
        if( cameraY > mapRows * tileSize - viewHeight )
            cameraY = mapRows * tileSize - viewHeight;
    }

    final void drawTiles( Object g, int flag )
    {
        // The shift by tileShift equals division by tileSize, which is 16. A cameraX of 37 gives
        // startX 2 and offX 37 - 32 = 5, so the first column is drawn 5 pixels left of the screen
        // edge.
        int startX = cameraX >> tileShift;
        int startY = cameraY >> tileShift;
        int endX = startX + (viewWidth >> tileShift) + 1;
        int endY = startY + (viewHeight >> tileShift) + 1;
        // One tile past the view width covers the partial column at the left edge. A width that is
        // not a multiple of 16 needs one more. For example, 176 pixels spans 12 columns and 180
        // pixels spans 13.
        if( viewWidth % 16 != 0 )
            endX++;
        if( viewHeight % 16 != 0 )
            endY++;
        int offX = cameraX - startX * tileSize;
        int offY = cameraY - startY * tileSize;
        if( endX > mapCols )
            endX = mapCols;
        if( endY > mapRows )
            endY = mapRows;
        for( int row = startY; row < endY; row++ )
        {
            for( int col = startX; col < endX; col++ )
            {
                byte tile = tiles[ col ][ row ];
                // With flag 0, tile values 20, 21, 22, 24, 25 and 26 are drawn with sprites[15] in
                // place of their own image. Values 28 to 35 are left blank, and every other value
                // draws its own sprite.
                if( flag == 0 )
                    if( tile == 20 || tile == 21 || tile == 22 || tile == 24 || tile == 25 || tile == 26 )
                        drawImage2( g, sprites[ 15 ], ( col - startX ) * tileSize - offX, ( row - startY ) * tileSize - offY, 20 );
                    else
                    if( tile < 20 || tile > 35 || tile == 23 || tile == 27 )
                        drawImage2( g, sprites[ tile ], ( col - startX ) * tileSize - offX, ( row - startY ) * tileSize - offY, 20 );
                // With any nonzero flag, only tile values 20 to 35, except 23 and 27, are drawn
                // with their own sprites. So a call with flag 0 followed by one with another flag
                // draws values 20 to 35 over the base layer.
                if( flag == 0 || tile <= 19 || tile >= 36 || tile == 23 || tile == 27 )
                    continue;
                drawImage2( g, sprites[ tile ], ( col - startX ) * tileSize - offX, ( row - startY ) * tileSize - offY, 20 );
            }

        }

    }

    /**
     * The anchors in use are MIDP Graphics bit sums: 20 is TOP|LEFT, 3 is HCENTER|VCENTER and 33
     * is HCENTER|BOTTOM.
     */
    public final void drawImage2(Object g, Object imgObj, int x, int y, int anchor)
    {
        ((Graphics)g).drawImage((Image)imgObj, x, y, anchor);
    }

    protected final void updatePlayerInput( Object g )
    {
        // The pedal for this frame: 1 means accelerate, -1 means brake, 0
        // means coast. Brake overrides throttle, but steering that is checked later sets the value
        // back to 1.
        cars[ playerIndex ].pedal = 0;
        if( throttleKey || throttleAlt || throttleFifth || throttleSixth || throttleThird || turboKey || throttleFourth || nitroKey )
            cars[ playerIndex ].pedal = 1;
        if( steerRightKey || steerRightAlt || steerRightThird || steerRightFourth )
        {
            // Holding a steering key turns one of 16 heading steps per frame, wrapping from 15 to
            // 0 and from 0 to 15.
            cars[ playerIndex ].unit++;
            if( cars[ playerIndex ].unit > 15 )
                cars[ playerIndex ].unit = 0;
            cars[ playerIndex ].pedal = 1;
        }
        if( brakeKey || brakeAlt || brakeThird || brakeFourth )
            cars[ playerIndex ].pedal = -1;
        if( steerLeftKey || steerLeftAlt || steerLeftThird || steerLeftFourth )
        {
            cars[ playerIndex ].unit--;
            if( cars[ playerIndex ].unit < 0 )
                cars[ playerIndex ].unit = 15;
            cars[ playerIndex ].pedal = 1;
        }
        // These flags are cleared every frame, so they act for one frame only. The Key and Alt
        // flags are not reset here and stay set until changed elsewhere.
        nitroKey = false;
        turboKey = false;
        brakeFourth = false;
        steerRightFourth = false;
        steerLeftFourth = false;
        throttleSixth = false;
        steerRightThird = false;
        steerLeftThird = false;
        brakeThird = false;
        throttleFifth = false;
    }

    /**
     * Advances one CarState by one tick. The pedal drives acceleration along the heading's octant,
     * then friction, gravity and the vertical hop apply, and finally position is integrated.
     * useWeight and useOrder let moveCar block acceleration on one axis. The carIndex argument is
     * not read here.
     */
    protected final void updateCar( CarState car, byte useWeight, byte useOrder, int carIndex )
    {
        if( car.pedal != 0 )
        {
            // index is the animation counter read by drawEffects as index / zone. It wraps at
            // jumpHeight * zone, so a limit of 0 keeps it at 0.
            car.index++;
            if( car.index >= car.jumpHeight * car.zone )
                car.index = 0;
            // Octant 0 decreases y and octant 4 increases it. Octant 2 increases x and octant 6
            // decreases it, and the odd octants are the diagonals between them. With pedal -1
            // every change reverses. For example, the player at unit 5 with turn 2 is in octant 2,
            // so accelerating adds accelRate 1 to weight.
            switch( car.unit / car.turn )
            {
            case 0: // '\0'
                if( useOrder == 1 )
                    car.order -= car.accelRate * car.pedal;
                break;

            case 1: // '\001'
                if( useWeight == 1 )
                    car.weight += car.accelRate * car.pedal;
                if( useOrder == 1 )
                    car.order -= car.accelRate * car.pedal;
                break;

            case 2: // '\002'
                if( useWeight == 1 )
                    car.weight += car.accelRate * car.pedal;
                break;

            case 3: // '\003'
                if( useWeight == 1 )
                    car.weight += car.accelRate * car.pedal;
                if( useOrder == 1 )
                    car.order += car.accelRate * car.pedal;
                break;

            case 4: // '\004'
                if( useOrder == 1 )
                    car.order += car.accelRate * car.pedal;
                break;

            case 5: // '\005'
                if( useWeight == 1 )
                    car.weight -= car.accelRate * car.pedal;
                if( useOrder == 1 )
                    car.order += car.accelRate * car.pedal;
                break;

            case 6: // '\006'
                if( useWeight == 1 )
                    car.weight -= car.accelRate * car.pedal;
                break;

            case 7: // '\007'
                if( useWeight == 1 )
                    car.weight -= car.accelRate * car.pedal;
                if( useOrder == 1 )
                    car.order -= car.accelRate * car.pedal;
                break;
            }
            // Clamps both velocities to plus or minus maxSpeed only for the two car types. For
            // example, the player's weight of 20 stays 20 after another +1 step.
            if( car.engine == playerType || car.engine == aiType )
            {
                byte kick = car.maxSpeed;
                if( car.weight > kick )
                    car.weight = kick;
                if( car.order > kick )
                    car.order = kick;
                if( car.weight < -kick )
                    car.weight = (byte)-kick;
                if( car.order < -kick )
                    car.order = (byte)-kick;
            }
        }
        // Friction is applied every second tick, pulling each axis toward zero by friction without
        // crossing zero.
        if( tick % 2 == 0 )
        {
            // For example, a weight of 5 with friction 1 becomes 4, and a weight of 1 with
            // friction 3 stops at 0 rather than at -2. Effects from addEffect have friction 0 and
            // never slow.
            if( car.weight > 0 )
            {
                car.weight -= car.friction;
                if( car.weight < 0 )
                    car.weight = 0;
            }
            if( car.weight < 0 )
            {
                car.weight += car.friction;
                if( car.weight > 0 )
                    car.weight = 0;
            }
            if( car.order > 0 )
            {
                car.order -= car.friction;
                if( car.order < 0 )
                    car.order = 0;
            }
            if( car.order < 0 )
            {
                car.order += car.friction;
                if( car.order > 0 )
                    car.order = 0;
            }
        }
        // Gravity is a constant pull on y.
        car.order += car.gravity;
        // Climb is the vertical speed and altitude is the height above the road. Climb drops
        // by one each tick, and landing, when altitude goes below 0, resets both to zero.
        car.climb--;
        // Velocities are in pixels per tick, with x following weight and y following order.
        car.x += car.weight;
        car.y += car.order;
        car.altitude += car.climb;
        if( car.altitude < 0 )
        {
            car.climb = 0;
            car.altitude = 0;
        }
    }

    /**
     * Claims a slot through addEffect, then overwrites its defaults with the arguments, each
     * truncated to a byte. Returns maxEffects when every slot is busy, in which case nothing is
     * written. A life of 0 leaves the slot free again at once.
     */
    final int spawnEffect( int type, int x, int y, int weight, int order, int gravity, int life, int accelRate, int maxSpeed, int jumpHeight, int zone )
    {
        int index;
        // Passes accelRate as addEffect's rate, which also seeds maxSpeed until it is overwritten
        // below.
        if( ( index = addEffect( x, y, 0, (byte)type, (byte)accelRate ) ) < maxEffects )
        {
            effects[ index ].spriteType = (byte)type;
            effects[ index ].weight = (byte)weight;
            effects[ index ].order = (byte)order;
            effects[ index ].gravity = (byte)gravity;
            effects[ index ].life = (byte)life;
            effects[ index ].accelRate = (byte)accelRate;
            effects[ index ].maxSpeed = (byte)maxSpeed;
            effects[ index ].jumpHeight = (byte)jumpHeight;
            effects[ index ].zone = (byte)zone;
        }
        return index;
    }

    /**
     * Tries the full move and, if it collides, tries each axis alone to find which one is blocked.
     * It then restores the saved state and makes the real move with acceleration gated on the
     * blocked axes. A blocked axis loses its speed and, on the ground, starts a small hop.
     */
    final void moveCar( byte carIndex )
    {
        Bounds bnd = new Bounds();
        int savedX = cars[ carIndex ].x;
        int savedY = cars[ carIndex ].y;
        byte savedWeight = cars[ carIndex ].weight;
        byte savedOrder = cars[ carIndex ].order;
        int savedIndex = cars[ carIndex ].index;
        cars[ carIndex ].moveX = 1;
        cars[ carIndex ].moveY = 1;
        // Above a combined speed of 3, about one tick in ten adds 2 to climb for a random bump.
        // This happens before the state is saved, so it is kept.
        if( Math.abs( savedWeight ) + Math.abs( savedOrder ) > 3 && nextRandom() % 10 == 1 )
            cars[ carIndex ].climb += 2;
        // First trial with both axes. climb and altitude are not among the saved fields, so each
        // trial call also advances them.
        updateCar( cars[ carIndex ], (byte)1, (byte)1, carIndex );
        byte newWeight = cars[ carIndex ].weight;
        byte newOrder = cars[ carIndex ].order;
        bnd.width = cars[ carIndex ].width;
        bnd.height = cars[ carIndex ].height;
        bnd.left = cars[ carIndex ].x;
        bnd.top = cars[ carIndex ].y;
        // on a hit, retry the move along each axis alone to find which one is blocked
        if( checkCollision( bnd, carIndex ) != 0 )
        {
            // Second trial: x velocity is zeroed and only y accelerates, to test whether y alone
            // is free.
            cars[ carIndex ].x = savedX;
            cars[ carIndex ].y = savedY;
            cars[ carIndex ].weight = 0;
            cars[ carIndex ].order = savedOrder;
            cars[ carIndex ].index = savedIndex;
            updateCar( cars[ carIndex ], (byte)0, (byte)1, carIndex );
            bnd.width = cars[ carIndex ].width;
            bnd.height = cars[ carIndex ].height;
            bnd.left = cars[ carIndex ].x;
            bnd.top = cars[ carIndex ].y;
            // y alone still collides, so y is blocked. A third trial then tests x alone with y
            // velocity zeroed.
            if( checkCollision( bnd, carIndex ) != 0 )
            {
                cars[ carIndex ].moveY = 0;
                cars[ carIndex ].x = savedX;
                cars[ carIndex ].y = savedY;
                cars[ carIndex ].weight = savedWeight;
                cars[ carIndex ].order = 0;
                cars[ carIndex ].index = savedIndex;
                updateCar( cars[ carIndex ], (byte)1, (byte)0, carIndex );
                bnd.width = cars[ carIndex ].width;
                bnd.height = cars[ carIndex ].height;
                bnd.left = cars[ carIndex ].x;
                bnd.top = cars[ carIndex ].y;
                if( checkCollision( bnd, carIndex ) != 0 )
                    cars[ carIndex ].moveX = 0;
            } else
            {
                // y alone was free, so the first collision came from x.
                cars[ carIndex ].moveX = 0;
            }
        }
        // Undoes all trial motion. checkCollision may still have spawned sparks or played a sound
        // during the trials.
        cars[ carIndex ].x = savedX;
        cars[ carIndex ].y = savedY;
        cars[ carIndex ].weight = savedWeight;
        cars[ carIndex ].order = savedOrder;
        cars[ carIndex ].index = savedIndex;
        if( cars[ carIndex ].moveX == 0 )
        {
            cars[ carIndex ].weight = 0;
            // The hop height is (2 + |speed|) >> 2, because + binds tighter than >>. For example,
            // a trial speed of 10 gives 12 >> 2 = 3. The speed taken is from whichever axis was
            // faster before the move.
            if( cars[ carIndex ].altitude == 0 )
                if( Math.abs( savedWeight ) > Math.abs( savedOrder ) )
                    cars[ carIndex ].climb = (byte)( 2 + Math.abs( (int)newWeight ) >> 2 );
                else
                    cars[ carIndex ].climb = (byte)( 2 + Math.abs( (int)newOrder ) >> 2 );
        }
        if( cars[ carIndex ].moveY == 0 )
        {
            cars[ carIndex ].order = 0;
            if( cars[ carIndex ].altitude == 0 )
                if( Math.abs( savedWeight ) > Math.abs( savedOrder ) )
                    cars[ carIndex ].climb = (byte)( 2 + Math.abs( (int)newWeight ) >> 2 );
                else
                    cars[ carIndex ].climb = (byte)( 2 + Math.abs( (int)newOrder ) >> 2 );
        }
        // The real step. Blocked axes were zeroed above and cannot accelerate, so they contribute
        // no movement.
        updateCar( cars[ carIndex ], cars[ carIndex ].moveX, cars[ carIndex ].moveY, carIndex );
    }

    /**
     * Reads input for the player, then for each live car counts down mode, picks an engine sound,
     * moves the car and drops a dust puff behind it.
     */
    final void updateCars( Object g )
    {
        updatePlayerInput( g );
        for( byte carIndex = 0; carIndex < carCount; carIndex++ )
        {
            if( cars[ carIndex ].life <= 0 )
                continue;
            if( cars[ carIndex ].mode > 0 )
                cars[ carIndex ].mode--;
            // The sound level depends on the player's larger axis speed, even while other cars are
            // processed. Above 12 it plays sound 3, above 7 sound 2, any motion sound 1, and a
            // standstill sound 0.
            if( Math.abs( cars[ playerIndex ].weight ) > 12 || Math.abs( cars[ playerIndex ].order ) > 12 )
                host.soundManager.playSound( 3 );
            else
            if( Math.abs( cars[ playerIndex ].weight ) > 7 || Math.abs( cars[ playerIndex ].order ) > 7 )
                host.soundManager.playSound( 2 );
            else
            if( Math.abs( cars[ playerIndex ].weight ) > 0 || Math.abs( cars[ playerIndex ].order ) > 0 )
                host.soundManager.playSound( 1 );
            else
                host.soundManager.playSound( 0 );
            moveCar( carIndex );
            // The puff's life is twice the player's combined speed, capped at 8. For example, a
            // speed of 3 gives 6 frames, and a standstill gives 0, which frees the slot at once.
            int roadNoise = Math.abs( cars[ playerIndex ].weight ) + Math.abs( cars[ playerIndex ].order );
            int effectVol = roadNoise * 2;
            if( effectVol > 8 )
                effectVol = 8;
            // Puffs use effect type 0 (row 0 of hudSprites) with accelRate 0, so they stay still,
            // and jumpHeight 8 with zone 1, so index cycles through frames 0 to 7. The offsets
            // scatter each puff up to 6 pixels sideways and 2 vertically.
            spawnEffect( 0, cars[ carIndex ].x + nextRandom() % 12 - 6, cars[ carIndex ].y + nextRandom() % 4 - 2, 0, 0, 0, effectVol, 0, 3, 8, 1 );
        }

    }

    /**
     * Each live effect loses one life per call and moves by the same rules as a car. The index
     * wrap is checked again after the update.
     */
    final void updateEffects( Object g)
    {
        int effectIndex = 0;
        for( effectIndex = 0; effectIndex < maxEffects; effectIndex++ )
        {
            if( effects[ effectIndex ].life == 0 )
                continue;
            // life counts down the remaining frames of an effect. At zero the slot can be
            // reused by addEffect.
            effects[ effectIndex ].life--;
            // Effects have unit 0 and turn 1, so pedal 1 keeps them in octant 0 and each tick
            // subtracts accelRate from order. For sparks (accelRate 1, gravity 2) the net change
            // is +1 per tick: a lift of -6 slows to 0 after six ticks and then falls.
            updateCar( effects[ effectIndex ], (byte)1, (byte)1, effectIndex );
            if( effects[ effectIndex ].index >= effects[ effectIndex ].jumpHeight * effects[ effectIndex ].zone )
                effects[ effectIndex ].index = 0;
        }

    }

    /**
     * Draws each live effect centred on its position, with frame index / zone from the hudSprites
     * row named by its spriteType.
     */
    final void drawEffects( Object g )
    {
        for( byte effectIndex = 0; effectIndex < maxEffects; effectIndex++ )
        {
            if( effects[ effectIndex ].life <= 0 )
                continue;
            int screenX = toScreenX( effects[ effectIndex ].x );
            int screenY = toScreenY( effects[ effectIndex ].y );
            // Effects whose screen x or y is 0 or less are not drawn.
            if( screenX > 0 && screenY > 0 && effects[ effectIndex ].life > 0 )
                drawImage2( g, hudSprites[ effects[ effectIndex ].spriteType ][ effects[ effectIndex ].index / effects[ effectIndex ].zone ], screenX, screenY, 3 );
        }

    }

    /**
     * Draws each live car's tyre marks as segments between its recorded points, darker toward the
     * newest, then shifts the history one step if the car is moving.
     */
    final void drawTrails( Object g)
    {
        int step = 0x80808;
        for( int carIdx = 0; carIdx < carCount; carIdx++ )
        {
            if( cars[ carIdx ].life <= 0 )
                continue;
            // The colour starts at 0x504030 and drops by 0x080808 per segment, before the first
            // draw. Six segments end at 0x201000 without any channel going below zero.
            int shade = 0x504030;
            for( int segIdx = (byte)( trailLength - 1 ); segIdx >= 0; segIdx-- )
            {
                int screenX = toScreenX( trails[ carIdx ][ segIdx ][ 0 ] );
                int screenY = toScreenY( trails[ carIdx ][ segIdx ][ 1 ] );
                int curX = screenX;
                int curY = screenY;
                int prevWorldX, prevWorldY;
                // A segment joins a recorded point to the next newer one, and segment 0 joins the
                // newest point to the car itself.
                if( segIdx == 0 )
                {
                    prevWorldX = cars[ carIdx ].x;
                    prevWorldY = cars[ carIdx ].y;
                } else
                {
                    prevWorldX = trails[ carIdx ][ segIdx - 1 ][ 0 ];
                    prevWorldY = trails[ carIdx ][ segIdx - 1 ][ 1 ];
                }
                int prevScreenX = toScreenX( prevWorldX );
                int prevScreenY = toScreenY( prevWorldY );
                shade -= step;
                ((Graphics)g).setColor( shade );
                // Skips the segment when its newer end lies more than 20 pixels outside the view.
                // The colour has already been stepped, so the shading stays in sequence.
                if( prevScreenX <= -20 || prevScreenX >= viewWidth + 20 || prevScreenY <= -20 || prevScreenY >= viewHeight + 20 )
                    continue;
                // After the added constants, the four marks sit at x offsets -6 and +6 and y
                // offsets -10 and 0 from the trail point. Each mark is two one-pixel lines, one
                // row apart.
                int localX = 11;
                int localY = 6;
                // two-pixel wide tyre marks for each of the four wheels
                ((Graphics)g).drawLine( localX + prevScreenX - 17, localY + prevScreenY - 16, localX + curX - 17, localY + curY - 16 );
                ((Graphics)g).drawLine( localX + prevScreenX - 17, localY + prevScreenY - 15, localX + curX - 17, localY + curY - 15 );
                ((Graphics)g).drawLine( localX + prevScreenX - 5, localY + prevScreenY - 6, localX + curX - 5, localY + curY - 6 );
                ((Graphics)g).drawLine( localX + prevScreenX - 5, localY + prevScreenY - 5, localX + curX - 5, localY + curY - 5 );
                ((Graphics)g).drawLine( localX + prevScreenX - 5, localY + prevScreenY - 16, localX + curX - 5, localY + curY - 16 );
                ((Graphics)g).drawLine( localX + prevScreenX - 5, localY + prevScreenY - 15, localX + curX - 5, localY + curY - 15 );
                ((Graphics)g).drawLine( localX + prevScreenX - 17, localY + prevScreenY - 6, localX + curX - 17, localY + curY - 6 );
                ((Graphics)g).drawLine( localX + prevScreenX - 17, localY + prevScreenY - 5, localX + curX - 17, localY + curY - 5 );
            }

            // Runs from the oldest slot to the newest, so each slot copies its newer neighbour
            // before that neighbour is overwritten. Slot 0 then takes the car's position. The
            // history only moves on even ticks and when either axis speed is above 1, so a slow
            // car leaves no new marks.
            for( int segIdx = (byte)( trailLength - 1 ); segIdx >= 0; segIdx-- )
            {
                if( ( Math.abs( (int)cars[ carIdx ].weight ) > 1 || Math.abs( (int)cars[ carIdx ].order ) > 1 ) && tick % 2 == 0 )
                {
                    if( segIdx == 0 )
                    {
                        int x = cars[ carIdx ].x;
                        int y = cars[ carIdx ].y;
                        trails[ carIdx ][ segIdx ][ 0 ] = x;
                        trails[ carIdx ][ segIdx ][ 1 ] = y;
                    } else
                    {
                        trails[ carIdx ][ segIdx ][ 0 ] = trails[ carIdx ][ segIdx - 1 ][ 0 ];
                        trails[ carIdx ][ segIdx ][ 1 ] = trails[ carIdx ][ segIdx - 1 ][ 1 ];
                    }
                }
            }

        }

    }

    /**
     * Collapses the player's whole trail onto one point offset by (16, 24) from the car, so the
     * next drawn segments start fresh there.
     */
    final void recordTrail()
    {
        for( int segIdx = (byte)( trailLength - 1 ); segIdx >= 0; segIdx-- )
        {
            int x = cars[ playerIndex ].x;
            int y = cars[ playerIndex ].y;
            x += 16;
            y += 24;
            trails[ playerIndex ][ segIdx ][ 0 ] = x;
            trails[ playerIndex ][ segIdx ][ 1 ] = y;
        }

    }

    /**
     * Draws each live car bottom-centre anchored: first a shadow on the road, then the car sprite
     * raised by its altitude.
     */
    final void drawCars( Object g )
    {
        for( byte carIndex = 0; carIndex < carCount; carIndex++ )
        {
            if( cars[ carIndex ].life <= 0 )
                continue;
            int screenX = toScreenX( cars[ carIndex ].x );
            int screenY = toScreenY( cars[ carIndex ].y );
            // Shifts the sprite base 10 pixels down, or 4 for frames 2 and 6.
            screenY += 10;
            switch( cars[ carIndex ].unit / cars[ carIndex ].turn )
            {
            case 2: // '\002'
                screenY -= 6;
                break;

            case 6: // '\006'
                screenY -= 6;
                break;

            default:
                break;
            }
            // The shadow is drawn first so the car sprite covers it. The car is then raised by its
            // altitude while the shadow stays on the road.
            if( cars[ carIndex ].unit / cars[ carIndex ].turn == 0 || cars[ carIndex ].unit / cars[ carIndex ].turn == 4 )
                drawImage2( g, carSprites[ 0 ][ 8 ], screenX + 2, screenY + 2, 33 );
            if( cars[ carIndex ].unit / cars[ carIndex ].turn == 1 || cars[ carIndex ].unit / cars[ carIndex ].turn == 5 )
                drawImage2( g, carSprites[ 0 ][ 9 ], screenX + 5, screenY + 2, 33 );
            if( cars[ carIndex ].unit / cars[ carIndex ].turn == 2 || cars[ carIndex ].unit / cars[ carIndex ].turn == 6 )
                drawImage2( g, carSprites[ 0 ][ 10 ], screenX + 2, screenY + 4, 33 );
            if( cars[ carIndex ].unit / cars[ carIndex ].turn == 3 || cars[ carIndex ].unit / cars[ carIndex ].turn == 7 )
                drawImage2( g, carSprites[ 0 ][ 11 ], screenX + 5, screenY + 2, 33 );
            // The frame is unit / turn, from 0 to 7 for cars with turn 2, taken from the row of
            // the car's sprite type.
            drawImage2( g, carSprites[ cars[ carIndex ].spriteType ][ cars[ carIndex ].unit / cars[ carIndex ].turn ], screenX, screenY - cars[ carIndex ].altitude, 33 );
        }

    }

    /**
     * Returns 1 when the box touches the map border or a solid tile, and 0 when it is clear. A
     * wall tile under the centre or any corner calls host.startRound and returns 0. On a hit it
     * also emits sparks and possibly a crash sound, based on the car's current speeds, so during
     * moveCar's trials it sees trial values such as a weight of 0.
     */
    final byte checkCollision( Bounds car, byte carIndex )
    {
        // The caller's Bounds is changed in place: top moves up by half the height, so the box is
        // tested centred on y.
        car.top -= car.height / 2;
        int collisionX = 0;
        int collisionY = 0;
        // For example, left 100 and top 130 with height 20 becomes top 120, giving centre tile
        // column (100 + 8) / 16 = 6 and row (120 + 8) / 16 = 8.
        int centerTileX = ( car.left + tileSize / 2 ) / tileSize;
        int centerTileY = ( car.top + tileSize / 2 ) / tileSize;
        // Centre tiles on the outer ring count as blocked, which also keeps the corner lookups
        // below inside the array.
        if( centerTileX <= 0 || centerTileY <= 0 || centerTileX >= mapCols - 1 || centerTileY >= mapRows - 1 )
            return 1;
        if( tiles[ centerTileX ][ centerTileY ] == wallTile )
        {
            host.startRound();
            return 0;
        }
        // Corners sit width - 8 and height - 8 from the top-left corner. For a 20 by 20 box at
        // (100, 120) that spans tile columns 6 to 7 and rows 7 to 8.
        int leftTile = car.left / tileSize;
        int topTile = car.top / tileSize;
        int rightTile = ( car.left + ( car.width - 8 ) ) / tileSize;
        int bottomTile = ( car.top + ( car.height - 8 ) ) / tileSize;
        if( tiles[ leftTile ][ topTile ] == wallTile || tiles[ rightTile ][ bottomTile ] == wallTile || tiles[ leftTile ][ bottomTile ] == wallTile || tiles[ rightTile ][ topTile ] == wallTile )
        {
            host.startRound();
            return 0;
        }
        // A corner on the outer ring counts as blocked. A tile is solid when its value is from 20
        // to 99 and is not 20, 21, 24 or 25. Values of 128 and above read as negative bytes and
        // are never solid. If several corners are solid, the last match wins, so bottom-right
        // takes precedence.
        if( rightTile > 0 && bottomTile > 0 && rightTile < mapCols - 1 && bottomTile < mapRows - 1 && leftTile > 0 && topTile > 0 && leftTile < mapCols - 1 && topTile < mapRows - 1 )
        {
            if( tiles[ leftTile ][ topTile ] > 19 && tiles[ leftTile ][ topTile ] < 100 && tiles[ leftTile ][ topTile ] != 20 && tiles[ leftTile ][ topTile ] != 24 && tiles[ leftTile ][ topTile ] != 21 && tiles[ leftTile ][ topTile ] != 25 )
            {
                collisionX = car.left;
                collisionY = car.top;
            }
            if( tiles[ rightTile ][ topTile ] > 19 && tiles[ rightTile ][ topTile ] < 100 && tiles[ rightTile ][ topTile ] != 20 && tiles[ rightTile ][ topTile ] != 24 && tiles[ rightTile ][ topTile ] != 21 && tiles[ rightTile ][ topTile ] != 25 )
            {
                collisionX = car.left + ( car.width - 8 );
                collisionY = car.top;
            }
            if( tiles[ leftTile ][ bottomTile ] > 19 && tiles[ leftTile ][ bottomTile ] < 100 && tiles[ leftTile ][ bottomTile ] != 20 && tiles[ leftTile ][ bottomTile ] != 24 && tiles[ leftTile ][ bottomTile ] != 21 && tiles[ leftTile ][ bottomTile ] != 25 )
            {
                collisionX = car.left;
                collisionY = car.top + ( car.height - 8 );
            }
            if( tiles[ rightTile ][ bottomTile ] > 19 && tiles[ rightTile ][ bottomTile ] < 100 && tiles[ rightTile ][ bottomTile ] != 20 && tiles[ rightTile ][ bottomTile ] != 24 && tiles[ rightTile ][ bottomTile ] != 21 && tiles[ rightTile ][ bottomTile ] != 25 )
            {
                collisionX = car.left + ( car.width - 8 );
                collisionY = car.top + ( car.height - 8 );
            }
        } else
        {
            return 1;
        }
        // A hit point of (0,0) is treated as no hit, but the border check already excludes that
        // position.
        if( collisionX == 0 && collisionY == 0 )
            return 0;
        loopIndex = 0;
        // Spawns half the combined speed in sparks: a weight of 6 and an order of 3 give 4. Each
        // spark gets a sideways drift from -4 to 3, an upward lift from -4 to -7, gravity 2 and a
        // life of 6 to 11 ticks.
        while( loopIndex < ( Math.abs( (int)cars[ carIndex ].weight ) + Math.abs( (int)cars[ carIndex ].order ) ) / 2 ) 
        {
            int bx = collisionX;
            int by = collisionY;
            int drift = nextRandom() % 8 - 4;
            int lift = -4 - nextRandom() % 4;
            int spawnVolume = 2;
            int spawnVar1 = 6 + nextRandom() % 6;
            int spawnVar2 = 1;
            int spawnVar3 = 16;
            int spawnVar4 = 0;
            int spawnVar5 = 30;
            spawnEffect( 3, bx, by, drift, lift, spawnVolume, spawnVar1, spawnVar2, spawnVar3, spawnVar4, spawnVar5 );
            loopIndex++;
        }
        // Above a combined speed of 8 it cuts the current sound and plays sound 7.
        int crashVolume = Math.abs( (int)cars[ carIndex ].weight ) + Math.abs( (int)cars[ carIndex ].order );
        if( crashVolume > 8 )
        {
            host.soundManager.stopSound();
            host.soundManager.playSound( 7 );
        }
        return 1;
    }

    /**
     * Takes the first slot with life 0 and resets it to a still, 8 by 8, 20-tick effect with pedal
     * 1 and no friction. spawnEffect overwrites most of these values.
     */
    final int addEffect( int x, int y, int unit, byte type, byte rate )
    {
        int effectIndex;
        for( effectIndex = 0; effectIndex < maxEffects; effectIndex++ )
        {
            if( effects[ effectIndex ].life != 0 )
                continue;
            effects[ effectIndex ].life = 20;
            effects[ effectIndex ].width = 8;
            effects[ effectIndex ].height = 8;
            effects[ effectIndex ].x = x;
            effects[ effectIndex ].y = y;
            effects[ effectIndex ].index = 0;
            effects[ effectIndex ].weight = 0;
            effects[ effectIndex ].order = 0;
            effects[ effectIndex ].spriteType = type;
            effects[ effectIndex ].unit = (byte)unit;
            effects[ effectIndex ].turn = 1;
            CarState car = effects[ effectIndex ];
            effects[ effectIndex ].accelRate = rate;
            car.maxSpeed = rate;
            effects[ effectIndex ].pedal = 1;
            effects[ effectIndex ].friction = 0;
            effects[ effectIndex ].gravity = 0;
            effects[ effectIndex ].jumpHeight = 0;
            effects[ effectIndex ].zone = 1;
            effects[ effectIndex ].mode = 0;
            effects[ effectIndex ].lapCount = 0;
            return effectIndex;
        }

        // The loop has run out, so maxEffects is returned, which is not a valid slot index.
        return effectIndex;
    }

    /**
     * Draws the speed at bottom right and the elapsed time at bottom left. Each text is drawn
     * twice, the second copy one pixel right and up in a lighter colour, with an icon beside each.
     */
    final void drawHud( Object g )
    {
        byte speed;
        // The speed is the larger axis speed, shown with a 0 appended. For example, a weight of -9
        // and an order of 4 show "90".
        if( Math.abs( (int)cars[ playerIndex ].weight ) > Math.abs( (int)cars[ playerIndex ].order ) )
            speed = (byte)Math.abs( (int)cars[ playerIndex ].weight );
        else
            speed = (byte)Math.abs( (int)cars[ playerIndex ].order );
        ((Graphics)g).setColor( 0 );
        host.font.stringWidth( (new StringBuffer()).append( "" ).append( speed ).append( "0" ).toString() );
        ((Graphics)g).drawString( (new StringBuffer()).append( "" ).append( speed ).append( "0" ).toString(), viewWidth - 20, viewHeight - host.lineHeight, 20 );
        ((Graphics)g).setColor( 0xff8888 );
        ((Graphics)g).drawString( (new StringBuffer()).append( "" ).append( speed ).append( "0" ).toString(), viewWidth - 20 + 1, viewHeight - host.lineHeight - 1, 20 );
        drawImage2( g, hudSprites[ 2 ][ 2 ], viewWidth - 20 - 8, viewHeight - 8, 3 );
        ((Graphics)g).setColor( 0 );
        // elapsedTime counts tenths of a second: 1234 gives 2 minutes and (1234 - 1200) / 10 = 3
        // seconds, shown as "2:03". Values under 10 seconds get a leading zero.
        int minutes = host.elapsedTime / 600;
        int seconds;
        if( ( seconds = ( host.elapsedTime - minutes * 600 ) / 10 ) < 10 )
        {
            ((Graphics)g).drawString( (new StringBuffer()).append( "" ).append( minutes ).append( ":0" ).append( seconds ).toString(), 16, viewHeight - host.lineHeight, 20 );
            ((Graphics)g).setColor( 0xaaaaaa );
            ((Graphics)g).drawString( (new StringBuffer()).append( "" ).append( minutes ).append( ":0" ).append( seconds ).toString(), 17, viewHeight - host.lineHeight - 1, 20 );
        } else
        {
            ((Graphics)g).drawString( (new StringBuffer()).append( "" ).append( minutes ).append( ":" ).append( seconds ).toString(), 16, viewHeight - host.lineHeight, 20 );
            ((Graphics)g).setColor( 0xaaaaaa );
            ((Graphics)g).drawString( (new StringBuffer()).append( "" ).append( minutes ).append( ":" ).append( seconds ).toString(), 17, viewHeight - host.lineHeight - 1, 20 );
        }
        drawImage2( g, hudSprites[ 2 ][ 1 ], 8, viewHeight - 8, 3 );
    }

    /**
     * Model 1 and any unlisted number return the same label. Only model 2 differs.
     */
    final String carModelName( int model )
    {
        switch( model )
        {
        case 1: // '\001'
            return "16V 130HP";

        case 2: // '\002'
            return "24V 140HP";
        }
        return "16V 130HP";
    }

    /**
     * Numbers 1 to 10 and 99 each map to a fixed label. Any other number returns the model label
     * that carModelName gives for model 1.
     */
    final String driverName( int driver )
    {
        switch( driver )
        {
        case 1: // '\001'
            return "A.Brennan";

        case 2: // '\002'
            return "B.Hollis";

        case 3: // '\003'
            return "E.Marlow";

        case 4: // '\004'
            return "F.Oakes";

        case 5: // '\005'
            return "H.Marlow";

        case 6: // '\006'
            return "K.Pennell";

        case 7: // '\007'
            return "L.Ardent";

        case 8: // '\b'
            return "N.Corwin";

        case 9: // '\t'
            return "P.Lindqvist";

        case 10: // '\n'
            return "R.Tamsin";

        case 99: // 'c'
            return "My Car";
        }
        return "16V 130HP";
    }

    /**
     * Static and overwritten by loadMap, so every instance and every bound check uses the most
     * recently loaded map size.
     */
    static byte mapRows = 120;
    static byte mapCols = 120;
    /**
     * The tile value that triggers host.startRound in checkCollision. It also serves as the sprite
     * index drawn for that tile.
     */
    static byte wallTile = 19;
    static int spriteCount = 108;
    /**
     * The number of points kept per car in trails. Changing it changes the trail length and the
     * darkening steps in drawTrails.
     */
    static byte trailLength = 6;
    static byte carCount = 2;
    static byte playerType = 0;
    static byte aiType = 1;
    static byte carTypeCount = 2;
    static byte hudTypeCount = 4;
    /**
     * The size of the effect pool. addEffect and spawnEffect return this value when the pool is
     * full.
     */
    static byte maxEffects = 20;
    static byte initialType = 0;
    static byte effectType = 0;
    public int carStats[][];
    public int rankTable[][];
    public int trails[][][];
    public Image sprites[];
    public Image carSprites[][];
    public Image hudSprites[][];
    public Image panelImage;
    public Image logoImage;
    public Image titleImage;
    public Image arrowImage;
    int tick;
    int carChoice;
    /**
     * Indexed as [col][row], matching the order loadMap fills it in.
     */
    private byte tiles[][];
    private GameCanvas host;
    /**
     * Chooses between the spakdata and pakdata file families and their entry header layouts.
     */
    boolean usingSpakData = false;
    byte readBuffer[];
    DataInputStream pakStream;
    /**
     * Holds each entry's byte length in pak order, not a position in the stream.
     */
    short pakOffsets[];
    /**
     * The index of the next entry loadImage reads. It only moves forward.
     */
    short pakIndex = 0;
    short pakCount = 0;
    /**
     * The suffix of the continuation file currently open. 0 means the base file.
     */
    short pakFileNumber = 0;
    Random random = new Random();
    /**
     * tileShift must stay log2 of tileSize, because drawTiles shifts where the other methods
     * divide.
     */
    static byte tileSize = 16;
    static int tileShift = 4;
    /**
     * Static, so it is shared by every instance. updatePlayerInput steers and drawHud reads this
     * slot, and centerCamera follows focusIndex, which placePlayer sets to the same slot.
     */
    static byte playerIndex = 0;
    static byte focusIndex;
    CarState cars[] = new CarState[ carCount ];
    CarState effects[] = new CarState[ maxEffects ];
    static int levelIndex;
    /**
     * Static input flags that updatePlayerInput reads. The Key and Alt variants persist between
     * frames, while the rest are cleared after each read.
     */
    static boolean throttleKey;
    static boolean brakeKey;
    static boolean steerLeftKey;
    static boolean steerRightKey;
    static boolean throttleAlt;
    static boolean steerLeftAlt;
    static boolean steerRightAlt;
    static boolean brakeAlt;
    static boolean throttleThird;
    static boolean throttleFourth;
    static boolean throttleFifth;
    static boolean brakeThird;
    static boolean steerLeftThird;
    static boolean steerRightThird;
    static boolean throttleSixth;
    static boolean steerLeftFourth;
    static boolean steerRightFourth;
    static boolean brakeFourth;
    static boolean turboKey;
    static boolean nitroKey;
    /**
     * A scratch counter shared by several methods and instances. It is reset before each use, so
     * no method can keep a value in it across calls.
     */
    static int loopIndex;
    /**
     * The screen size in pixels, used for the camera clamp, tile culling, trail culling and HUD
     * placement.
     */
    static int viewWidth;
    static int viewHeight;
    /**
     * The world pixel at the top-left of the screen, set only by centerCamera and subtracted by
     * toScreenX and toScreenY.
     */
    int cameraX;
    int cameraY;
}
