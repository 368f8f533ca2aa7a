package game.render;

import javax.microedition.lcdui.Image;

/** 游戏渲染引擎接口 */
public interface SpriteRenderer 
{
    /**
     * Drawing interface; every operation takes lcdui Image objects or plain integer coordinates,
     * so implementations must work with MIDP graphics.
     */
    void setStateSlots(int[] slots);
    void drawLoadingBar(Image[] images, int frame);
    void createStageDialogs();
    void createEndingDialog();
    void drawTitle(Image[] images);
    void drawMainMenu(Image[] images);
    void drawOptions();
    void drawIntro(Image image);
    void drawMusicPrompt(Image image);
    void drawModeLocked();
    void drawStory(Image[] images, Image image);
    void drawLevelIntro(Image[] images, Image image, Image[] portraits);
    void drawInstructions(Image[] images);
    void drawMission(Image[] images);
    void drawLevelCleared(Image[] images);
    void startLevelMusic();
    void startMenuMusic();
    void nextPage(int list);
    void previousPage();
    void firstPage();
    void stopMusic();
    void createOptions();
    void createTutorialDialogs();
    void exitGame();
    
    void drawCredits(Image[] images);
    void drawModeSelect(Image[] images);
    /**
     * Draws the whole image at x+dx, y+dy in world pixels, less the camera offset, with a Graphics
     * anchor.
     */
    void drawRegion(Image image, int x, int y, int anchor, int dx, int dy);
    /**
     * Same arguments as drawRegion, plus a DirectGraphics flip or rotation.
     */
    void drawRegionFlipped(Image image, int x, int y, int anchor, int transform, int dx, int dy);
    void fillView(int color);
    /**
     * The first argument supplies the fill colour as an int.
     */
    void fillRect(int color, int x, int y, int width, int height);
    void drawString(String string, int x, int y);
    void drawDialog();
    void drawHeader(String str);
    void setClip(int x, int y, int w, int h);
    void fillCircle(int color, int x, int y, int size);
    void drawLevelSelect(Image[] images);
}
