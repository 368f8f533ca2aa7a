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
    void drawFrames(Image[] frames, int startIdx);
    void flushBuffer();
    void swapBuffers();
    void setFrames(Image[] tilesForRender);
    void setTiles(Image[] meclayer);
    void resetCursor();
    void setImage(Image spriteImg);
    void drawImage(Image img);
    void init();
    void drawTiles(Image[] tl, Image imgback);
    void drawLayers(Image[] tl, Image imgBg, Image[] tlTop);
    void initFrames(Image[] frames);
    void loadFrames(Image[] tilesForRender);
    void setSprites(Image[] allocImgAry);
    void loadAll();
    void stopAnimation();
    void setAlpha(int i);
    void clearScreen();
    void nextFrame();
    void allocate();
    void flip();
    void updateTimer();
    void update();
    
    void addFrames(Image[] resImage);
    void createSprites(Image[] resImage);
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
    void pause();
    void setText(String str);
    void setClip(int x, int y, int w, int h);
    void drawLine(int x, int y, int x1, int y1);
    void setImages(Image[] imgAry);
}
