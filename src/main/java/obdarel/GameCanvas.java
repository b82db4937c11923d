package obdarel;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas {
    public int width;
    public int height;
    public int selectedItem = 1;
    public int lineHeight = 12;
    byte transitionPending;
    int slideOffset;
    int slideStart;
    byte slideActive;
    public static int soundOn = 1;
    public static int difficulty = 1;
    public static int tyreMarksOn = 1;
    static int scrollOffset = 0;
    public static int menuTicks;
    public int screenState = 12;
    int messageTimer = 0;
    int elapsedTime;
    String currentText;
    int textWidth;
    int introTimer = 0;
    int playing = 0;
    int blackTextColor = 0;
    int darkTextColor = 4473924;
    int grayTextColor = 11184810;
    int whiteTextColor = 15658734;
    public int screenMode;
    public Font font;
    public ww_Main midlet;
    public ScoreStore scoreStore;
    public SoundManager soundManager;
    public Timer timer;
    private TimerTask timerTask;
    public TrackWorld game;
    public int[][] rankings;
    String[] texts;
    int previousProgress;
    int menuCount;

    public GameCanvas(ww_Main midlet) {
        new Random();
        this.midlet = midlet;
        game = new TrackWorld(this);
        soundManager = new SoundManager(this);
        scoreStore = new ScoreStore();
        Display.getDisplay(midlet);
        rankings = new int[11][2];
        elapsedTime = 0;
        scoreStore.openStore();
        if (scoreStore.selectRecord(5)) {
            difficulty = scoreStore.readScoreData();
        }
        if (difficulty == 0 || difficulty > 3 || difficulty < 0) {
            difficulty = 1;
        }
        if (scoreStore.selectRecord(6)) {
            soundOn = scoreStore.readScoreData();
        }
        if (scoreStore.selectRecord(7)) {
            tyreMarksOn = scoreStore.readScoreData();
        }
        slideStart = -60;
        try {
            game.panelImage = Image.createImage("/titlechar2.png");
            game.logoImage = Image.createImage("/legal.png");
        } catch (Exception exception) {
        }
        font = Font.getDefaultFont();
        font = Font.getFont(64, 1, 8);
        lineHeight = font.getHeight();
        if (lineHeight < 11) {
            lineHeight += 2;
        }
        texts = new String[62];
        texts = loadLines("/ingametext.txt", 59);
    }

    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    final String decodeUtf8(byte[] bytes) {
        int length;
        char[] chars = new char[length = bytes.length];
        int count = 0;
        for (int index = 0; index < length; index++) {
            int code;
            if ((code = bytes[index] & 0xff) >= 128) {
                if (code < 224) {
                    index++;
                    int high;
                    code = (high = (code & 0x1f) << 6) | bytes[index] & 0x3f;
                } else {
                    index++;
                    int high;
                    int shifted;
                    int combined = shifted = (high = (code & 0xf) << 12) | (bytes[index] & 0x3f) << 6;
                    index++;
                    code = combined | bytes[index] & 0x3f;
                }
            }
            if (code != 65279 && code != 0) {
                chars[count++] = (char) code;
            }
        }
        return new String(chars, 0, count);
    }

    public final String[] loadLines(String path, int maxLines) {
        String[] lines = new String[65];
        byte[] buffer = new byte[80];
        int lineCount = 0;
        int bufferLength = 0;
        for (int k = 0; k < 80; k++) {
            buffer[k] = 0;
        }
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream(path);
            int read;
            while ((read = resourceAsStream.read()) != -1
                    && lineCount < maxLines) {
                char ch = (char) read;
                if (ch != '\n' && ch != '\u0000' && ch != '\r') {
                    buffer[bufferLength] = (byte) ch;
                    bufferLength++;
                } else {
                    buffer[bufferLength] = 0;
                    lines[lineCount] = decodeUtf8(buffer);
                    for (int k = 0; k < 80; k++) {
                        buffer[k] = 0;
                    }
                    if (lines[lineCount].length() > 0) {
                        lineCount++;
                    }
                    bufferLength = 0;
                }
            }
            resourceAsStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lines;
    }

    final void sortRankings() {
        for (int row = 0; row < 11; row++) {
            rankings[row][0] = game.rankTable[row][0];
            rankings[row][1] = game.rankTable[row][1];
        }
        for (int pass = 0; pass < 9; pass++) {
            for (int index = 0; index < 9; index++) {
                if (rankings[index][1] > rankings[index + 1][1]) {
                    int time = rankings[index + 1][1];
                    rankings[index + 1][1] = rankings[index][1];
                    rankings[index][1] = time;
                    int carId = rankings[index + 1][0];
                    rankings[index + 1][0] = rankings[index][0];
                    rankings[index][0] = carId;
                }
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (keyCode) {
            case Canvas.KEY_POUND:
                TrackWorld.throttleFourth = false;
                break;
            case Canvas.KEY_STAR:
                TrackWorld.throttleThird = false;
                break;
            case Canvas.KEY_NUM2:
                TrackWorld.throttleAlt = false;
                break;
            case Canvas.KEY_NUM4:
                TrackWorld.steerLeftAlt = false;
                break;
            case Canvas.KEY_NUM6:
                TrackWorld.steerRightAlt = false;
                break;
            case Canvas.KEY_NUM8:
                TrackWorld.brakeAlt = false;
            default:
                break;
        }
        switch (gameAction) {
            case Canvas.UP:
                TrackWorld.throttleKey = false;
                break;
            case Canvas.LEFT:
                TrackWorld.steerLeftKey = false;
                return;
            case Canvas.RIGHT:
                TrackWorld.steerRightKey = false;
                return;
            case Canvas.DOWN:
                TrackWorld.brakeKey = false;
            default:
                return;
        }
    }

    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected final void handleKeys(int keyCode, int gameAction) {
        switch (keyCode) {
            case Canvas.KEY_POUND:
                TrackWorld.throttleFourth = true;
                TrackWorld.nitroKey = true;
                break;
            case Canvas.KEY_STAR:
                TrackWorld.throttleThird = true;
                TrackWorld.turboKey = true;
                break;
            case Canvas.KEY_NUM2:
                TrackWorld.throttleAlt = true;
                TrackWorld.throttleSixth = true;
                break;
            case Canvas.KEY_NUM4:
                TrackWorld.steerLeftAlt = true;
                TrackWorld.steerLeftFourth = true;
                TrackWorld.steerRightAlt = false;
                TrackWorld.steerRightFourth = false;
                break;
            case Canvas.KEY_NUM6:
                TrackWorld.steerRightAlt = true;
                TrackWorld.steerRightFourth = true;
                TrackWorld.steerLeftAlt = false;
                TrackWorld.steerLeftFourth = false;
                break;
            case Canvas.KEY_NUM8:
                TrackWorld.brakeAlt = true;
                TrackWorld.brakeFourth = true;
            default:
                break;
        }
        switch (gameAction) {
            case Canvas.UP:
                TrackWorld.throttleKey = true;
                TrackWorld.throttleFifth = true;
                break;
            case Canvas.LEFT:
                TrackWorld.steerLeftKey = true;
                TrackWorld.steerLeftThird = true;
                TrackWorld.steerRightKey = false;
                TrackWorld.steerRightThird = false;
                return;
            case Canvas.RIGHT:
                TrackWorld.steerRightKey = true;
                TrackWorld.steerRightThird = true;
                TrackWorld.steerLeftKey = false;
                TrackWorld.steerLeftThird = false;
                return;
            case Canvas.DOWN:
                TrackWorld.brakeKey = true;
                TrackWorld.brakeThird = true;
            default:
                break;
        }
    }

    protected final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        if (screenMode == ww_Main.STATE_PLAY) {
            handleKeys(keyCode, gameAction);
            return;
        }
        if (slideOffset > width / 2 - 5) {
            switch (screenState) {
                case 0:
                    messageTimer = 2;
                    transitionPending = 1;
                    slideOffset -= 5;
                    return;
                case 1:
                    if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
                        gameAction = Canvas.FIRE;
                    }
                    switch (gameAction) {
                        case Canvas.UP:
                            soundManager.playSound(9);
                            selectedItem--;
                            if (selectedItem < 1) {
                                selectedItem = 4;
                            }
                            break;
                        case Canvas.DOWN:
                            soundManager.playSound(9);
                            selectedItem++;
                            if (selectedItem > 4) {
                                selectedItem = 1;
                            }
                            break;
                        case Canvas.FIRE:
                            switch (selectedItem) {
                                case 1:
                                    saveSettings();
                                    soundManager.playSound(10);
                                    transitionPending = 1;
                                    slideOffset -= 2;
                                    screenState = ww_Main.STATE_QUIT;
                                    addCommand(this.midlet.pauseCommand);
                                    break;
                                case 2:
                                    if (soundOn == 0) {
                                        soundOn = 1;
                                        break;
                                    }
                                    soundManager.stopSound();
                                    soundOn = 0;
                                    break;
                                case 3:
                                    if (tyreMarksOn == 0) {
                                        tyreMarksOn = 1;
                                        game.recordTrail();
                                        break;
                                    }
                                    tyreMarksOn = 0;
                                    break;
                                case 4:
                                    soundManager.playSound(10);
                                    screenState = 4;
                                    saveSettings();
                                    transitionPending = 1;
                                    slideOffset -= 5;
                                    selectedItem = 1;
                                default:
                                    break;
                            }
                        default:
                            break;
                    }
                    return;
                case 2:
                    screenState = 4;
                    transitionPending = 1;
                    slideOffset -= 2;
                    return;
                case 4:
                    if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
                        gameAction = Canvas.FIRE;
                    }
                    switch (gameAction) {
                        case Canvas.UP:
                            soundManager.playSound(9);
                            selectedItem--;
                            if (selectedItem < 1) {
                                selectedItem = 5;
                            }
                            break;
                        case Canvas.DOWN:
                            soundManager.playSound(9);
                            selectedItem++;
                            if (selectedItem > 5) {
                                selectedItem = 1;
                            }
                            break;
                        case Canvas.FIRE:
                            switch (selectedItem) {
                                case 1:
                                    soundManager.playSound(10);
                                    game.initCarStats();
                                    TrackWorld.levelIndex = 0;
                                    elapsedTime = 0;
                                    for (int rank = 0; rank < 11; rank++) {
                                        game.rankTable[rank][1] = 0;
                                        rankings[rank][1] = 0;
                                        rankings[rank][0] = 0;
                                        game.rankTable[rank][0] = 0;
                                    }
                                    screenState = 6;
                                    transitionPending = 1;
                                    slideOffset -= 5;
                                    break;
                                case 2:
                                    soundManager.playSound(10);
                                    screenState = 8;
                                    transitionPending = 1;
                                    slideOffset -= 5;
                                    break;
                                case 3:
                                    soundManager.playSound(10);
                                    screenState = 15;
                                    transitionPending = 1;
                                    slideOffset -= 5;
                                    break;
                                case 4:
                                    soundManager.playSound(10);
                                    screenState = 9;
                                    transitionPending = 1;
                                    slideOffset -= 5;
                                    break;
                                case 5:
                                    soundManager.stopSound();
                                    midlet.destroyApp(false);
                            }
                        default:
                            break;
                    }
                    return;
                case 5:
                    transitionPending = 1;
                    slideOffset -= 5;
                    if (TrackWorld.levelIndex > 4) {
                        saveBestScore();
                        System.out.println("UpdatedScore");
                        screenState = 2;
                        return;
                    }
                    screenState = ww_Main.STATE_QUIT;
                    addCommand(this.midlet.pauseCommand);
                    game.resetLevel();
                    playing = 0;
                    return;
                case 6:
                    scoreStore.selectRecord(1);
                    menuCount = 1;
                    if (menuCount < 1) {
                        menuCount = 4;
                    }
                    if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
                        gameAction = Canvas.FIRE;
                    }
                    switch (gameAction) {
                        case Canvas.LEFT:
                            selectedItem--;
                            if (selectedItem < 1) {
                                selectedItem = menuCount + 1;
                            }
                            break;
                        case Canvas.RIGHT:
                            selectedItem++;
                            if (selectedItem > menuCount + 1) {
                                selectedItem = 1;
                            }
                            break;
                        case Canvas.FIRE:
                            game.carChoice = selectedItem;
                            game.resetLevel();
                            transitionPending = 1;
                            slideOffset -= 5;
                            screenState = ww_Main.STATE_QUIT;
                            addCommand(this.midlet.pauseCommand);
                            playing = 0;
                            break;
                    }
                    return;
                case 8:
                    transitionPending = 1;
                    slideOffset -= 5;
                    screenState = 4;
                    return;
                case 9:
                    transitionPending = 1;
                    slideOffset -= 5;
                    screenState = 4;
                    break;
                case 12:
                    screenState = 0;
                    soundManager.playSound(6);
                    transitionPending = 1;
                    slideOffset -= 120;
                    try {
                        game.logoImage = Image.createImage("/titleheading.png");
                        return;
                    } catch (Exception exception) {
                        return;
                    }
                case 13:
                    screenState = 12;
                    return;
                case 15:
                    if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
                        gameAction = Canvas.FIRE;
                    }
                    switch (gameAction) {
                        case Canvas.UP:
                            soundManager.playSound(9);
                            selectedItem--;
                            if (selectedItem < 1) {
                                selectedItem = 4;
                            }
                            break;
                        case Canvas.DOWN:
                            soundManager.playSound(9);
                            selectedItem++;
                            if (selectedItem > 4) {
                                selectedItem = 1;
                            }
                            break;
                        case Canvas.FIRE:
                            switch (selectedItem) {
                                case 1:
                                    if (soundOn == 0) {
                                        soundOn = 1;
                                        break;
                                    }
                                    soundManager.stopSound();
                                    soundOn = 0;
                                    break;
                                case 2:
                                    difficulty++;
                                    if (difficulty > 3) {
                                        difficulty = 1;
                                    }
                                    break;
                                case 3:
                                    if (tyreMarksOn == 0) {
                                        tyreMarksOn = 1;
                                        break;
                                    }
                                    tyreMarksOn = 0;
                                    break;
                                case 4:
                                    soundManager.playSound(10);
                                    screenState = 4;
                                    saveSettings();
                                    transitionPending = 1;
                                    slideOffset -= 5;
                                    selectedItem = 1;
                                default:
                                    break;
                            }
                        default:
                            break;
                    }
            }
        }
    }

    public final void startRound() {
        soundManager.stopSound();
        screenMode = ww_Main.STATE_PAUSE;
        removeCommand(this.midlet.pauseCommand);
        int spacing = 0;
        transitionPending = 1;
        slideOffset -= 4;
        screenState = 2;
        previousProgress = TrackWorld.levelIndex;
        game.rankTable[0][0] = 99;
        // The player advances only when the stage time beats the level's target time
        switch (TrackWorld.levelIndex) {
            case 0:
                if (elapsedTime - game.rankTable[0][1] < 1800
                        - (difficulty * 80 - 60)) {
                    screenState = 5;
                    game.rankTable[0][1] = elapsedTime;
                    TrackWorld.levelIndex++;
                }
                spacing = 1800 - (difficulty * 80 - 60);
                break;
            case 1:
                if (elapsedTime - game.rankTable[0][1] < 1900
                        - (difficulty * 80 - 60)) {
                    screenState = 5;
                    game.rankTable[0][1] = elapsedTime;
                    TrackWorld.levelIndex++;
                }
                spacing = 1900 - (difficulty * 80 - 60);
                break;
            case 2:
                if (elapsedTime - game.rankTable[0][1] < 2100
                        - (difficulty * 80 - 60)) {
                    screenState = 5;
                    game.rankTable[0][1] = elapsedTime;
                    TrackWorld.levelIndex++;
                }
                spacing = 2100 - (difficulty * 80 - 60);
                break;
            case 3:
                if (elapsedTime - game.rankTable[0][1] < 2900
                        - (difficulty * 80 - 60)) {
                    screenState = 5;
                    game.rankTable[0][1] = elapsedTime;
                    TrackWorld.levelIndex++;
                }
                spacing = 2900 - (difficulty * 80 - 60);
                break;
            case 4:
                if (elapsedTime - game.rankTable[0][1] < 3000
                        - (difficulty * 80 - 60)) {
                    screenState = 5;
                    game.rankTable[0][1] = elapsedTime;
                    TrackWorld.levelIndex++;
                }
                spacing = 3000 - (difficulty * 80 - 60);
                break;
        }
        for (int index = 1; index < 10; index++) {
            if (game.nextRandom() % 4 == 1) {
                game.rankTable[index][1] = game.rankTable[index][1]
                        + spacing - game.nextRandom() % 60;
            } else {
                game.rankTable[index][1] = game.rankTable[index][1]
                        + spacing + game.nextRandom() % 300;
            }
            game.rankTable[index][0] = index;
        }
        sortRankings();
        if (previousProgress > 5) {
            saveBestScore();
            screenState = 2;
        }
    }

    protected final void paint(Graphics graphics) {
        if (timer == null) {
            timer = new Timer();
            timerTask = new GameTimerTask(this);
            timer.schedule(timerTask, 100L, 100L);
        }
        TrackWorld.viewWidth = this.getWidth();
        TrackWorld.viewHeight = this.getHeight();
        height = this.getHeight();
        width = this.getWidth();
        graphics.setFont(font);
        if (screenMode == ww_Main.STATE_PLAY) {
            game.tick++;
            if (playing == 1) {
                elapsedTime+=8;
                game.updateCars(graphics);
                game.updateEffects(graphics);
            }
            game.centerCamera();
            game.drawTiles(graphics, 0);
            if (tyreMarksOn == 1) {
                game.drawTrails(graphics);
            }
            game.drawEffects(graphics);
            game.drawCars(graphics);
            game.drawTiles(graphics, 1);
            game.drawHud(graphics);
            if (playing != 1) {
                drawIntroText((Object) graphics);
                return;
            }
        } else {
            drawScreen(graphics);
        }
    }

    final void drawIntroText(Object target) {
        introTimer++;
        introTimer++;
        currentText = texts[0];
        int stringWidth = font.stringWidth(currentText);
        drawOutlinedText((Graphics) target, currentText, width / 2
                + stringWidth / 2, height / 2 - introTimer, 24, 1, blackTextColor, whiteTextColor);
        if (introTimer > 30) {
            playing = 1;
            introTimer = 0;
        }
    }

    protected final void saveBestScore() {
        scoreStore.selectRecord(difficulty);
        int bestTime;
        if ((bestTime = scoreStore.readScoreData()) > elapsedTime || bestTime == 0) {
            scoreStore.saveProgress(difficulty);
            scoreStore.writeScoreData(elapsedTime, 0);
        }
    }

    protected final void saveSettings() {
        scoreStore.saveProgress(5);
        scoreStore.writeScoreData(difficulty, 0);
        scoreStore.saveProgress(6);
        scoreStore.writeScoreData(soundOn, 0);
        scoreStore.saveProgress(7);
        scoreStore.writeScoreData(tyreMarksOn, 0);
    }

    final void drawCarStats(Graphics graphics) {
        currentText = game.carModelName(selectedItem);
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2, 24, 1, blackTextColor, grayTextColor);
        currentText = texts[1];
        drawOutlinedText(graphics, currentText, 15, height / 2 + lineHeight
                * 1, 20, 1, blackTextColor, whiteTextColor);
        graphics.setColor(blackTextColor);
        graphics.fillRect(width / 2 + 20 + 1, height / 2 + lineHeight * 1
                + lineHeight / 2 - 2, game.carStats[selectedItem][0] * 3, 5);
        if (game.carStats[selectedItem][0] <= 3) {
            graphics.setColor(16711680);
        }
        if (game.carStats[selectedItem][0] > 3) {
            graphics.setColor(16776960);
        }
        if (game.carStats[selectedItem][0] > 5) {
            graphics.setColor(65280);
        }
        graphics.fillRect(width / 2 + 20, height / 2 + lineHeight * 1
                + lineHeight / 2 - 3, game.carStats[selectedItem][0] * 3, 5);
        currentText = texts[2];
        drawOutlinedText(graphics, currentText, 15, height / 2 + lineHeight
                * 2, 20, 1, blackTextColor, whiteTextColor);
        graphics.setColor(blackTextColor);
        graphics.fillRect(width / 2 + 20 + 1, height / 2 + lineHeight * 2
                + lineHeight / 2 - 2, game.carStats[selectedItem][1] * 12, 5);
        if (game.carStats[selectedItem][1] <= 1) {
            graphics.setColor(16711680);
        }
        if (game.carStats[selectedItem][1] >= 2) {
            graphics.setColor(16776960);
        }
        if (game.carStats[selectedItem][1] >= 3) {
            graphics.setColor(65280);
        }
        graphics.fillRect(width / 2 + 20, height / 2 + lineHeight * 2
                + lineHeight / 2 - 3, game.carStats[selectedItem][1] * 12, 5);
        currentText = texts[3];
        drawOutlinedText(graphics, currentText, 15, height / 2 + lineHeight
                * 3, 20, 1, blackTextColor, whiteTextColor);
        graphics.setColor(blackTextColor);
        graphics.fillRect(width / 2 + 20 + 1, height / 2 + lineHeight * 3
                + lineHeight / 2 - 2, game.carStats[selectedItem][2] * 3, 5);
        if (game.carStats[selectedItem][2] <= 3) {
            graphics.setColor(16711680);
        }
        if (game.carStats[selectedItem][2] > 3) {
            graphics.setColor(16776960);
        }
        if (game.carStats[selectedItem][2] > 5) {
            graphics.setColor(65280);
        }
        graphics.fillRect(width / 2 + 20, height / 2 + lineHeight * 3
                + lineHeight / 2 - 3, game.carStats[selectedItem][2] * 3, 5);
        graphics.setColor(grayTextColor);
        graphics.drawImage(game.arrowImage, width / 2 - 40, height / 2
                - lineHeight - 5, 3);
        graphics.drawImage(game.titleImage, width / 2 + 40, height / 2
                - lineHeight - 5, 3);
        if (selectedItem % 2 == 0) {
            graphics.drawImage(game.carSprites[1][6], width / 2, height / 2
                    - lineHeight - 5, 3);
            return;
        }
        graphics.drawImage(game.carSprites[0][6], width / 2, height / 2
                - lineHeight - 5, 3);
    }

    final void drawHelpScreen(Graphics graphics) {
        currentText = texts[4];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 - lineHeight * 2 - scrollOffset, 24, 1,
                blackTextColor, whiteTextColor);
        currentText = texts[5];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, 5, height / 2 - lineHeight * 1
                - scrollOffset, 20, 1, blackTextColor, grayTextColor);
        currentText = texts[6];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width - 5, height / 2
                - lineHeight * 1 - scrollOffset, 24, 1, blackTextColor,
                grayTextColor);
        currentText = texts[7];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, 5, height / 2 - lineHeight * 0
                - scrollOffset, 20, 1, blackTextColor, grayTextColor);
        currentText = texts[8];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width - 5, height / 2
                - lineHeight * 0 - scrollOffset, 24, 1, blackTextColor,
                grayTextColor);
        currentText = texts[9];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, 5, height / 2 + lineHeight * 1
                - scrollOffset, 20, 1, blackTextColor, grayTextColor);
        currentText = texts[10];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width - 5, height / 2
                + lineHeight * 1 - scrollOffset, 24, 1, blackTextColor,
                grayTextColor);
        currentText = texts[11];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, 5, height / 2 + lineHeight * 2
                - scrollOffset, 20, 1, blackTextColor, grayTextColor);
        currentText = texts[12];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width - 5, height / 2
                + lineHeight * 2 - scrollOffset, 24, 1, blackTextColor,
                grayTextColor);
        currentText = texts[13];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 + lineHeight * 3 - scrollOffset, 24, 1,
                blackTextColor, grayTextColor);
    }

    final void drawMainMenu(Graphics graphics) {
        currentText = this.texts[14];
        textWidth = this.font.stringWidth(this.currentText);
        if (this.selectedItem == 1) {
            this.drawOutlinedText(graphics, this.currentText, this.width / 2 - 25, this.height / 2 - this.lineHeight*2 + 1 - this.scrollOffset, 20, 1, this.blackTextColor, this.grayTextColor);
        } else {
            this.drawOutlinedText(graphics, this.currentText, this.width / 2 - 25, this.height / 2 - this.lineHeight*2 - this.scrollOffset, 20, 1, this.blackTextColor, this.whiteTextColor);
        }
        this.currentText = this.texts[15];
        this.textWidth = this.font.stringWidth(this.currentText);
        graphics.setColor(this.blackTextColor);
        if (this.selectedItem == 2) {
            this.drawOutlinedText(graphics, this.currentText, this.width / 2 - 25, this.height / 2 - this.lineHeight*1 + 1 - this.scrollOffset, 20, 1, this.blackTextColor, this.grayTextColor);
        } else {
            this.drawOutlinedText(graphics, this.currentText, this.width / 2 - 25, this.height / 2 - this.lineHeight*1 - this.scrollOffset, 20, 1, this.blackTextColor, this.whiteTextColor);
        }
        this.currentText = this.texts[16];
        this.textWidth = this.font.stringWidth(this.currentText);
        graphics.setColor(this.blackTextColor);
        if (this.selectedItem == 3) {
            this.drawOutlinedText(graphics, this.currentText, this.width / 2 - 25, this.height / 2 + 1 + 0 - this.scrollOffset, 20, 1, this.blackTextColor, this.grayTextColor);
        } else {
            this.drawOutlinedText(graphics, this.currentText, this.width / 2 - 25, this.height / 2 + 0 - this.scrollOffset, 20, 1, this.blackTextColor, this.whiteTextColor);
        }
        this.currentText = this.texts[17];
        this.textWidth = this.font.stringWidth(this.currentText);
        graphics.setColor(this.blackTextColor);
        if (this.selectedItem == 4) {
            this.drawOutlinedText(graphics, this.currentText, this.width / 2 - 25, this.height / 2 + 1 + this.lineHeight*1 - this.scrollOffset, 20, 1, this.blackTextColor, this.grayTextColor);
        } else {
            this.drawOutlinedText(graphics, this.currentText, this.width / 2 - 25, this.height / 2 + this.lineHeight*1 - this.scrollOffset, 20, 1, this.blackTextColor, this.whiteTextColor);
        }
        this.currentText = this.texts[18];
        this.textWidth = this.font.stringWidth(this.currentText);
        graphics.setColor(this.blackTextColor);
        if (this.selectedItem == 5) {
            this.drawOutlinedText(graphics, this.currentText, this.width / 2 - 25, this.height / 2 + 1 + this.lineHeight*2 - this.scrollOffset, 20, 1, this.blackTextColor, this.grayTextColor);
        } else {
            this.drawOutlinedText(graphics, this.currentText, this.width / 2 - 25, this.height / 2 + this.lineHeight*2 - this.scrollOffset, 20, 1, this.blackTextColor, this.whiteTextColor);
        }
        graphics.drawImage(this.game.titleImage, this.width / 2 - 33, this.height / 2 - 5 + this.selectedItem * this.lineHeight - this.lineHeight*2 - this.scrollOffset, 3);
    }

    final void drawRankings(Graphics graphics) {
        if (TrackWorld.levelIndex == 5) {
            currentText = texts[19];
        } else {
            currentText = texts[20];
        }
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 - lineHeight * 2 - scrollOffset, 24, 1,
                blackTextColor, whiteTextColor);
        int minutes0 = rankings[0][1] / 600;
        int seconds0;
        if ((seconds0 = (rankings[0][1] - minutes0 * 600) / 10) < 10) {
            currentText = new StringBuffer().append(game.driverName(rankings[0][0])).append(" : ").append(minutes0).append(":0").append(seconds0).toString();
        } else {
            currentText = new StringBuffer().append(game.driverName(rankings[0][0])).append(" : ").append(minutes0).append(":").append(seconds0).toString();
        }
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 - lineHeight * 1 - scrollOffset, 24, 1,
                blackTextColor, grayTextColor);
        int minutes1 = rankings[1][1] / 600;
        int seconds1;
        if ((seconds1 = (rankings[1][1] - minutes1 * 600) / 10) < 10) {
            currentText = new StringBuffer().append(game.driverName(rankings[1][0])).append(" : ").append(minutes1).append(":0").append(seconds1).toString();
        } else {
            currentText = new StringBuffer().append(game.driverName(rankings[1][0])).append(" : ").append(minutes1).append(":").append(seconds1).toString();
        }
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 - lineHeight * 0 - scrollOffset, 24, 1,
                blackTextColor, grayTextColor);
        int minutes2 = rankings[2][1] / 600;
        int seconds2;
        if ((seconds2 = (rankings[2][1] - minutes2 * 600) / 10) < 10) {
            currentText = new StringBuffer().append(game.driverName(rankings[2][0])).append(" : ").append(minutes2).append(":0").append(seconds2).toString();
        } else {
            currentText = new StringBuffer().append(game.driverName(rankings[2][0])).append(" : ").append(minutes2).append(":").append(seconds2).toString();
        }
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 + lineHeight * 1 - scrollOffset, 24, 1,
                blackTextColor, grayTextColor);
        int minutes3 = rankings[3][1] / 600;
        int seconds3;
        if ((seconds3 = (rankings[3][1] - minutes3 * 600) / 10) < 10) {
            currentText = new StringBuffer().append(game.driverName(rankings[3][0])).append(" : ").append(minutes3).append(":0").append(seconds3).toString();
        } else {
            currentText = new StringBuffer().append(game.driverName(rankings[3][0])).append(" : ").append(minutes3).append(":").append(seconds3).toString();
        }
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 + lineHeight * 2 - scrollOffset, 24, 1,
                blackTextColor, grayTextColor);
        int minutes4 = rankings[4][1] / 600;
        int seconds4;
        if ((seconds4 = (rankings[4][1] - minutes4 * 600) / 10) < 10) {
            currentText = new StringBuffer().append(game.driverName(rankings[4][0])).append(" : ").append(minutes4).append(":0").append(seconds4).toString();
        } else {
            currentText = new StringBuffer().append(game.driverName(rankings[4][0])).append(" : ").append(minutes4).append(":").append(seconds4).toString();
        }
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 + lineHeight * 3 - scrollOffset, 24, 1,
                blackTextColor, grayTextColor);
    }

    final void drawBestTimes(Graphics graphics) {
        currentText = texts[23];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 - lineHeight * 2 - scrollOffset, 24, 1,
                blackTextColor, whiteTextColor);
        scoreStore.selectRecord(1);
        int firstTime = scoreStore.readScoreData();
        int firstMinutes = firstTime / 600;
        int firstSeconds;
        if ((firstSeconds = (firstTime - firstMinutes * 600) / 10) < 10) {
            currentText = new StringBuffer().append(texts[24]).append(" ").append(firstMinutes).append(":0").append(firstSeconds).toString();
        } else {
            currentText = new StringBuffer().append(texts[24]).append(" ").append(firstMinutes).append(":").append(firstSeconds).toString();
        }
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 - lineHeight * 0 - scrollOffset, 24, 1,
                blackTextColor, grayTextColor);
        scoreStore.selectRecord(2);
        int secondTime = scoreStore.readScoreData();
        int secondMinutes = secondTime / 600;
        int secondSeconds;
        if ((secondSeconds = (secondTime - secondMinutes * 600) / 10) < 10) {
            currentText = new StringBuffer().append(texts[25]).append(" ").append(secondMinutes).append(":0").append(secondSeconds).toString();
        } else {
            currentText = new StringBuffer().append(texts[25]).append(" ").append(secondMinutes).append(":").append(secondSeconds).toString();
        }
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 + lineHeight * 1 - scrollOffset, 24, 1,
                blackTextColor, grayTextColor);
        scoreStore.selectRecord(3);
        int thirdTime = scoreStore.readScoreData();
        int thirdMinutes = thirdTime / 600;
        int thirdSeconds;
        if ((thirdSeconds = (thirdTime - thirdMinutes * 600) / 10) < 10) {
            currentText = new StringBuffer().append(texts[26]).append(" ").append(thirdMinutes).append(":0").append(thirdSeconds).toString();
        } else {
            currentText = new StringBuffer().append(texts[26]).append(" ").append(thirdMinutes).append(":").append(thirdSeconds).toString();
        }
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 + lineHeight * 2 - scrollOffset, 24, 1,
                blackTextColor, grayTextColor);
    }

    final void drawOptionsMenu(Graphics graphics) {
        currentText = texts[27];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 - lineHeight * 2 - scrollOffset, 24, 1,
                blackTextColor, whiteTextColor);
        currentText = texts[28];
        textWidth = font.stringWidth(currentText);
        if (selectedItem == 1) {
            drawOutlinedText(graphics, currentText, width / 2 - 20, height / 2
                    - lineHeight * 1 + 1 - scrollOffset, 20, 1, blackTextColor,
                    grayTextColor);
        } else {
            drawOutlinedText(graphics, currentText, width / 2 - 20, height / 2
                    - lineHeight * 1 - scrollOffset, 20, 1, blackTextColor,
                    whiteTextColor);
        }
        String soundState;
        if (soundOn == 1) {
            soundState = texts[57];
        } else {
            soundState = texts[58];
        }
        currentText = new StringBuffer().append(texts[29]).append(" ").append(soundState).toString();
        textWidth = font.stringWidth(currentText);
        if (selectedItem == 2) {
            drawOutlinedText(graphics, currentText, width / 2 - 20, height / 2
                    + lineHeight * 0 + 1 - scrollOffset, 20, 1, blackTextColor,
                    grayTextColor);
        } else {
            drawOutlinedText(graphics, currentText, width / 2 - 20, height / 2
                    + lineHeight * 0 - scrollOffset, 20, 1, blackTextColor,
                    whiteTextColor);
        }
        String tyreMarksState;
        if (tyreMarksOn == 1) {
            tyreMarksState = texts[57];
        } else {
            tyreMarksState = texts[58];
        }
        currentText = new StringBuffer().append(texts[30]).append(" ").append(tyreMarksState).toString();
        textWidth = font.stringWidth(currentText);
        if (selectedItem == 3) {
            drawOutlinedText(graphics, currentText, width / 2 - 20, height / 2
                    + lineHeight * 1 + 1 - scrollOffset, 20, 1, blackTextColor,
                    grayTextColor);
        } else {
            drawOutlinedText(graphics, currentText, width / 2 - 20, height / 2
                    + lineHeight * 1 - scrollOffset, 20, 1, blackTextColor,
                    whiteTextColor);
        }
        currentText = texts[31];
        textWidth = font.stringWidth(currentText);
        if (selectedItem == 4) {
            drawOutlinedText(graphics, currentText, width / 2 - 20, height / 2
                    + lineHeight * 2 + 1 - scrollOffset, 20, 1, blackTextColor,
                    grayTextColor);
        } else {
            drawOutlinedText(graphics, currentText, width / 2 - 20, height / 2
                    + lineHeight * 2 - scrollOffset, 20, 1, blackTextColor,
                    whiteTextColor);
        }
        graphics.drawImage(game.titleImage, width / 2 - 28, height / 2 - 5
                + selectedItem * lineHeight - lineHeight - scrollOffset, 3);
    }

    final void drawSettingsMenu(Graphics graphics) {
        String soundState;
        if (soundOn == 1) {
            soundState = texts[57];
        } else {
            soundState = texts[58];
        }
        currentText = new StringBuffer().append(texts[32]).append(" ").append(soundState).toString();
        textWidth = font.stringWidth(currentText);
        if (selectedItem == 1) {
            drawOutlinedText(graphics, currentText, width / 2 - 25, height / 2
                    - lineHeight * 1 + 1 - scrollOffset, 20, 1, blackTextColor,
                    grayTextColor);
        } else {
            drawOutlinedText(graphics, currentText, width / 2 - 25, height / 2
                    - lineHeight * 1 - scrollOffset, 20, 1, blackTextColor,
                    whiteTextColor);
        }
        previousProgress = difficulty;
        String difficultyName;
        if (previousProgress == 1) {
            difficultyName = texts[54];
        } else if (previousProgress == 2) {
            difficultyName = texts[55];
        } else {
            difficultyName = texts[56];
        }
        currentText = new StringBuffer().append(texts[33]).append(" ").append(difficultyName).toString();
        textWidth = font.stringWidth(currentText);
        if (selectedItem == 2) {
            drawOutlinedText(graphics, currentText, width / 2 - 25, height / 2
                    + lineHeight * 0 + 1 - scrollOffset, 20, 1, blackTextColor,
                    grayTextColor);
        } else {
            drawOutlinedText(graphics, currentText, width / 2 - 25, height / 2
                    + lineHeight * 0 - scrollOffset, 20, 1, blackTextColor,
                    whiteTextColor);
        }
        String tyreMarksState;
        if (tyreMarksOn == 1) {
            tyreMarksState = texts[57];
        } else {
            tyreMarksState = texts[58];
        }
        currentText = new StringBuffer().append(texts[34]).append(" ").append(tyreMarksState).toString();
        textWidth = font.stringWidth(currentText);
        if (selectedItem == 3) {
            drawOutlinedText(graphics, currentText, width / 2 - 25, height / 2
                    + lineHeight * 1 + 1 - scrollOffset, 20, 1, blackTextColor,
                    grayTextColor);
        } else {
            drawOutlinedText(graphics, currentText, width / 2 - 25, height / 2
                    + lineHeight * 1 - scrollOffset, 20, 1, blackTextColor,
                    whiteTextColor);
        }
        currentText = texts[35];
        textWidth = font.stringWidth(currentText);
        if (selectedItem == 4) {
            drawOutlinedText(graphics, currentText, width / 2 - 25, height / 2
                    + lineHeight * 2 + 1 - scrollOffset, 20, 1, blackTextColor,
                    grayTextColor);
        } else {
            drawOutlinedText(graphics, currentText, width / 2 - 25, height / 2
                    + lineHeight * 2 - scrollOffset, 20, 1, blackTextColor,
                    whiteTextColor);
        }
        graphics.drawImage(game.titleImage, width / 2 - 33, height / 2 - 5
                + selectedItem * lineHeight - lineHeight - scrollOffset, 3);
    }

    final void drawEndScreen(Graphics graphics) {
        if (TrackWorld.levelIndex < 5) {
            currentText = texts[36];
        } else {
            currentText = texts[37];
        }
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 - lineHeight * 2 - scrollOffset, 24, 1,
                blackTextColor, whiteTextColor);
        if (TrackWorld.levelIndex < 5) {
            currentText = texts[38];
            textWidth = font.stringWidth(currentText);
            drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                    height / 2 - lineHeight * 0 - scrollOffset, 24, 1,
                    blackTextColor, grayTextColor);
        } else {
            currentText = texts[39];
            textWidth = font.stringWidth(currentText);
            drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                    height / 2 - lineHeight * 0 - scrollOffset, 24, 1,
                    blackTextColor, grayTextColor);
        }
        if (TrackWorld.levelIndex < 5) {
            currentText = texts[40];
        } else {
            switch (difficulty) {
                case 1:
                    currentText = texts[41];
                    break;
                case 2:
                    currentText = texts[42];
                    break;
                default:
                    currentText = texts[43];
            }
        }
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 + lineHeight * 2 - scrollOffset, 24, 1,
                blackTextColor, grayTextColor);
    }

    final void drawLegal(Graphics graphics) {
        graphics.drawImage(game.logoImage, width / 2, height / 2, 3);
    }

    final void drawCredits(Graphics graphics) {
        currentText = texts[44];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 - lineHeight * 4, 24, 1, darkTextColor, whiteTextColor);
        currentText = texts[45];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 - lineHeight * 3, 24, 1, darkTextColor, whiteTextColor);
        currentText = texts[46];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 - lineHeight * 2, 24, 1, darkTextColor, whiteTextColor);
        currentText = texts[47];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 - lineHeight * 1, 24, 1, darkTextColor, whiteTextColor);
        currentText = texts[48];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 - lineHeight * 0, 24, 1, darkTextColor, whiteTextColor);
        currentText = texts[49];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 + lineHeight * 1, 24, 1, darkTextColor, whiteTextColor);
        currentText = texts[50];
        textWidth = font.stringWidth(currentText);
        drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2,
                height / 2 + lineHeight * 2, 24, 1, darkTextColor, whiteTextColor);
    }

    final void drawSlidingImage(Graphics graphics) {
        graphics.drawImage(game.logoImage, width / 2, slideOffset * 1 - 10, 3);
    }

    final void drawScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height + 16);
        if (screenState != 12 && screenState != 13) {
            graphics.drawImage(game.panelImage, width / 2, height / 2, 3);
        }
        if (slideActive > 0) {
            drawSlidingImage(graphics);
        } else if (screenState != 12 && screenState != 13) {
            graphics.drawImage(game.logoImage, slideOffset, 2, 3);
        }
        if (screenState == 0) {
            graphics.setColor(15658734);
        }
        if (slideOffset > width / 2 - 5) {
            switch (screenState) {
                case 1:
                    drawOptionsMenu(graphics);
                    break;
                case 2:
                    drawEndScreen(graphics);
                    break;
                case 4:
                    drawMainMenu(graphics);
                    break;
                case 5:
                    drawRankings(graphics);
                    break;
                case 6:
                    drawCarStats(graphics);
                    break;
                case 8:
                    drawHelpScreen(graphics);
                    break;
                case 9:
                    drawBestTimes(graphics);
                    break;
                case 12:
                    drawCredits(graphics);
                    break;
                case 13:
                    drawLegal(graphics);
                    break;
                case 15:
                    drawSettingsMenu(graphics);
            }
        }
        if (messageTimer > 1) {
            messageTimer++;
            currentText = texts[53];
            textWidth = font.stringWidth(currentText);
            drawOutlinedText(graphics, currentText, width / 2 + textWidth / 2, 4 + height / 2 - lineHeight * 2, 24, 1, blackTextColor, grayTextColor);
            if (messageTimer > 10) {
                game.panelImage = null;
                System.gc();
                screenState = 4;
                game.openPak();
                game.loadSprites();
                try {
                    game.panelImage = Image.createImage("/titlechar2.png");
                } catch (Exception exception) {
                }
                messageTimer = 0;
            }
        }
    }

    final void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int shadow, int shadowColor, int color) {
        if (shadow == 1) {
            graphics.setColor(shadowColor);
            graphics.drawString(text, x + 1, y + 1, anchor);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }
}
