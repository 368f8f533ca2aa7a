package game.render;

import javax.microedition.lcdui.Image;

/** 游戏渲染引擎接口 */
public interface SpriteRenderer 
{
    /**
     * Drawing interface; every operation takes lcdui Image objects or plain integer coordinates,
     * so implementations must work with MIDP graphics.
     */
    void loadPalette(int[] pal);
    void drawLoadingBar(Image[] images, int frame);
    void flushBuffer();
    void swapBuffers();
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
    void loadAll();
    void stopAnimation();
    void setAlpha(int i);
    void clearScreen();
    void nextFrame();
    void allocate();
    void flip();
    void updateTimer();
    void update();
    
    void drawCredits(Image[] images);
    void drawModeSelect(Image[] images);
    /**
     * The x, y, w, h arguments give the source region in pixels, and trans is passed through as an
     * integer transform code.
     */
    void drawRegion(Image img, int x, int y, int w, int h, int trans);
    /**
     * Same region arguments as drawRegion, plus an extra align value.
     */
    void drawRegionFlipped(Image img, int x, int y, int w, int h, int trans, int align);
    void setFrame(int frame);
    /**
     * The last argument supplies the fill colour as an int.
     */
    void fillRect(int x, int y, int w, int h, int teamcol);
    void drawString(String string, int x, int y);
    void drawDialog();
    void drawHeader(String str);
    void setClip(int x, int y, int w, int h);
    void drawLine(int x, int y, int x1, int y1);
    void drawLevelSelect(Image[] images);
}
