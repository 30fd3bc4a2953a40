/*
 * A ScrollPane that lays out pages in a single row or column of an internal Table and snaps to the
 * page under the view's center when a pan, drag or fling ends. Adding a page, changing the spacing
 * or zoom, or resizing recomputes widgetBound in updateBounds. act also recomputes it and jumps
 * back to the first page whenever the width differs from the width last measured. With zoom on,
 * every change in scroll position resizes each page between minSize and maxSize by its distance
 * from the center, and overscroll lets the end pages reach the center. Snapping in zoom mode then
 * uses index times (minSize + cellSpace) instead of actor positions.
 */
package com.cydalia.util;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public class StepScroll extends ScrollPane {
    /**
     * The pane's only actor; each page sits in its own cell, so child index and page number match.
     */
    private Table content;

    private int pageCount;
    private float areaSize;
    private float cellSpace;
    private float maxSize;
    private float minSize;
    /**
     * Starts at -1 so the first act with zoom on differs from any non-negative scroll position and
     * sizes the cells.
     */
    private float prevScrollPos;

    /**
     * True at start so the first act, with no gesture active, snaps once.
     */
    private boolean wasPanDragFling;
    private boolean isHorizontal;
    private boolean forcedScroll;
    private boolean zoomOnSelected;

    private float widgetBound; // total length of the pages along the scroll axis

    public StepScroll() {
        // content is still null here; setup creates it and installs it with setActor.
        super(null);
        setup(true);
    }

    public StepScroll(boolean isHorizontal) {
        super(null);
        setup(isHorizontal);
    }

    private void setup(boolean isHorizontal) {
        this.wasPanDragFling = true;
        this.prevScrollPos = -1;
        this.isHorizontal = isHorizontal;
        this.forcedScroll = true;
        this.zoomOnSelected = false;

        content = new Table();
        // The default spacing only affects cells added later; cellSpace mirrors it for the bound
        // and snap arithmetic, and setPageSpacing keeps the two in step.
        content.defaults().space(25); // default spacing
        cellSpace = 25;

        pageCount = 0;
        super.setActor(content);
    }

    /**
     * Horizontal pages share one row and stretch vertically; vertical pages each start a new row
     * after the first, forming one column that stretches horizontally.
     */
    public void addPage(Actor widget) {
        if(isHorizontal)
            content.add(widget).expandY().fillY();
        else {
            if(content.getChildren().size > 0)
                content.row();

            content.add(widget).expandX().fillX();
        }

        pageCount++;
        updateBounds();
    }

    /**
     * layout runs first so the children's sizes are current. With zoom, the bound is (n-1) small
     * pages plus (n-1) gaps plus one large page: n=3, minSize 100, cellSpace 25, maxSize 200 gives
     * 200+50+200 = 450.
     */
    private void updateBounds() {
        layout();
        if(zoomOnSelected) {
            if(pageCount > 0)
                widgetBound = (pageCount - 1) * minSize + (pageCount - 1) * cellSpace + maxSize;
            else
                widgetBound = (0);

            if(isHorizontal) {
                setForceScroll(true, false);
                // Example: width 1000 and bound 450 give 100/2 + (450-200)/2 = 175 of overscroll.
                float offset = minSize / 2 + (widgetBound< getWidth() ? (widgetBound - maxSize) / 2 : (getWidth() - maxSize) / 2);
                setupOverscroll(offset, 0, 0);
            } else {
                setForceScroll(false, true);
                // Half the smaller of the bound and the view height, minus half the large page.
                float offset = (widgetBound< getHeight() ? widgetBound : getHeight()) / 2 - maxSize / 2;
                setupOverscroll(offset, 0, 0);
            }
        } else {
            if (pageCount > 0) {
                // Assumes every page is as long as the first: 3 pages of 300 with 25 spacing give
                // 950.
                widgetBound = isHorizontal ? content.getChildren().get(0).getWidth() * pageCount + (pageCount - 1) * cellSpace : content.getChildren().get(0).getHeight() * pageCount + (pageCount - 1) * cellSpace;
            } else {
                widgetBound = 0;
            }
        }

        // Records the width the bounds were computed for; act compares against it in both
        // orientations, so a change in height alone does not trigger a recompute.
        areaSize = getWidth();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // After a resize the bounds are recomputed and the view returns to the first page.
        // Vertical page numbers count up from the bottom, so there the first page is the last.
        if(getWidth() != areaSize) {
            updateBounds();
            scrollToPageNum(isHorizontal ? 0 : pageCount - 1);
        }

        // Cell sizes are recomputed only when the visual scroll position moved since the last
        // frame.
        if(zoomOnSelected) {
            if(isHorizontal) {
                if(prevScrollPos != getVisualScrollX()) {
                    updateCellSizes();
                    prevScrollPos = getVisualScrollX();
                }
            } else {
                if(prevScrollPos != getVisualScrollY()) {
                    updateCellSizes();
                    prevScrollPos = getVisualScrollY();
                }
            }
        }

        // With forced scrolling off, the pane never snaps.
        if(!forcedScroll)
            return;

        // The flag is set for as long as any gesture runs and cleared once the snap is done, so
        // the snap happens on the first frame after the gesture ends.
        if(wasPanDragFling && !isPanning() && !isDragging() && !isFlinging()) {
            wasPanDragFling = false;
            scrollToPage();
        } else if(isPanning() || isDragging() || isFlinging()) {
            wasPanDragFling = true;
        }

    }

    /**
     * In a horizontal pane the zoom sets page heights, in a vertical one page widths; maxSize goes
     * to the page at the center.
     */
    public void turnOnZoom(float maxSize, float minSize) {
        zoomOnSelected = true;
        this.maxSize = maxSize;
        this.minSize = minSize;
        updateBounds();
    }

    /**
     * Passing through setWidth and setHeight also forces every existing cell to these sizes,
     * replacing the zoomed ones.
     */
    public void turnOffZoom(float width, float height) {
        zoomOnSelected = false;
        setWidth(width);
        setHeight(height);
        updateBounds();
    }

    @Override
    public void setWidth(float width) {
        // Besides resizing the pane, every existing cell is given the pane's width, so each page
        // spans the full view.
        super.setWidth(width);
        if(content != null) {
            Array<Cell> cells = content.getCells();
            for(Cell c : cells)
                c.width(width);

            content.invalidate();
        }

        updateBounds();
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        if(content != null) {
            Array<Cell> cells = content.getCells();
            for(Cell c : cells)
                c.height(height);

            content.invalidate();
        }

        updateBounds();
    }

    /**
     * Like center, bottom, left and right below, this changes only cells that already exist; pages
     * added later keep the default alignment.
     */
    public void top() {
        if(content != null) {
            Array<Cell> cells = content.getCells();
            for(Cell c : cells)
                c.top();

            content.invalidate();
        }
    }

    public void center() {
        if(content != null) {
            Array<Cell> cells = content.getCells();
            for(Cell c : cells)
                c.center();

            content.invalidate();
        }
    }

    public void bottom() {
        if(content != null) {
            Array<Cell> cells = content.getCells();
            for(Cell c : cells)
                c.bottom();

            content.invalidate();
        }
    }

    public void left() {
        if(content != null) {
            Array<Cell> cells = content.getCells();
            for(Cell c : cells)
                c.left();

            content.invalidate();
        }
    }

    public void right() {
        if(content != null) {
            Array<Cell> cells = content.getCells();
            for(Cell c : cells)
                c.right();

            content.invalidate();
        }
    }

    public void setForcedScroll(boolean forcedScroll) {
        this.forcedScroll = forcedScroll;
    }

    /**
     * Updates both the defaults for future cells and every existing cell, then keeps cellSpace in
     * sync for the bound arithmetic.
     */
    public void setPageSpacing(float spacing) {
        if(content != null) {
            content.defaults().space(spacing);
            Array<Cell> cells = content.getCells();
            for(Cell c : cells)
                c.space(spacing);

            content.invalidate();
        }

        cellSpace = spacing;
        updateBounds();
    }

    private void scrollToPage() {
        if(isHorizontal)
            scrollToHorizontalPage();
        else
            scrollToVerticalPage();
    }

    /**
     * Picks the first page whose span, widened by half a gap plus 5 pixels on each side, contains
     * the view's center. If none does, xPos ends at actors.size and x and width keep the last
     * page's values.
     */
    private void scrollToHorizontalPage() {
        float pageWidth = getWidth();
        float scrollPos = getScrollX();
        float maxX = getMaxX();
        Array<Actor> actors = content.getChildren();

        if(actors.size > 0) {
            Actor a;
            float x = 0;
            float width = 0;
            int xPos = 0;
            for(; xPos < actors.size; xPos++) {
                a = actors.get(xPos);
                x = a.getX();
                width = a.getWidth();
                if(pageWidth / 2 + scrollPos > x- cellSpace / 2 -5 && pageWidth /2 + scrollPos < x +width+ cellSpace / 2+5)
                    break;
            }

            if(zoomOnSelected) {
                // Example: width 1000, maxSize 200, minSize 100, spacing 25, page 2 gives -400 +
                // 250 = -150 passed to scrollX.
                if(widgetBound > pageWidth)
                    scrollX(-(pageWidth/2 - maxSize/2) + minSize * xPos + xPos * cellSpace);
                else {
                    // When all pages fit in view, the offset is measured from the middle of the
                    // row of small pages.
                    scrollX(-(((pageCount - 1) * minSize + (pageCount - 1) * cellSpace) / 2) + minSize * xPos + xPos * cellSpace);
                }
            } else {
                // Centers the page, clamped to the scroll range: x 650, width 300, view 1000 gives
                // 300.
                setScrollX(MathUtils.clamp(x - (pageWidth - width) / 2, 0, maxX));
            }
        }
    }

    private void scrollToVerticalPage() {
        float pageHeight = getHeight();
        float scrollPos = getScrollY();
        float maxY = getMaxY();
        Array<Actor> actors = content.getChildren();

        if(actors.size > 0) {
            Actor a;
            float y = 0;
            float height = 0;
            int yPos = 0;
            for(; yPos < actors.size; yPos++) {
                a = actors.get(yPos);
                y = a.getY();
                height = a.getHeight();
                // Same hit test as the horizontal case, without the extra 5 pixels.
                if(pageHeight / 2 + scrollPos > y-cellSpace / 2&& pageHeight /2 + scrollPos < y + height+ cellSpace / 2)
                    break;
            }

            if(zoomOnSelected) {
                // Counts from the last child because content y grows upward while scroll y grows
                // downward: 4 pages, yPos 1, minSize 100, spacing 25 give 200 + 75 = 275, then
                // clamped.
                setScrollY(MathUtils.clamp((actors.size - 1 - yPos) * minSize + (actors.size - yPos) * cellSpace, 0, maxY));
            } else {
                setScrollY(MathUtils.clamp(y - (pageHeight - height) / 2, 0, maxY));
            }
        }
    }

    public void scrollToPageNum(int pageNum) {
        // Out-of-range page numbers are ignored, so an empty pane is never scrolled.
        if(pageNum < 0 || pageNum >= content.getChildren().size)
            return;

        if(isHorizontal)
            scrollToHorizontalPageNum(pageNum);
        else
            scrollToVerticalPageNum(pageNum);
    }

    private void scrollToHorizontalPageNum(int pageNum) {
        if(zoomOnSelected) {
            float pageWidth = getWidth();
            if(widgetBound > pageWidth)
                scrollX(-(pageWidth/2 - maxSize/2) + minSize * pageNum + pageNum * cellSpace);
            else {
                scrollX(-(((pageCount - 1) * minSize + (pageCount - 1) * cellSpace) / 2) + minSize * pageNum + pageNum * cellSpace);
            }
        } else {
            Actor a = content.getChildren().get(pageNum);
            float x = a.getX();
            float width = a.getWidth();
            setScrollX(MathUtils.clamp(x - (getWidth() - width) / 2, 0, getMaxX()));
        }
    }

    /**
     * Uses the actor's position even with zoom on; there is no zoom arithmetic in the vertical
     * case.
     */
    private void scrollToVerticalPageNum(int pageNum) {
        Actor a = content.getChildren().get(pageNum);
        float y = a.getY();
        float height = a.getHeight();
        float pageHeight = getHeight();
        float maxY = getMaxY();
        setScrollY(MathUtils.clamp(y - (pageHeight - height) / 2, 0, maxY));
    }

    /**
     * In a vertical pane this always gives -1.
     */
    public int getSelectedPageNum() {
        if(isHorizontal)
            return getSelectedHorizontalPageNum();
        else
            return getSelectedVerticalPageNum();
    }

    private int getSelectedHorizontalPageNum() {
        float pageWidth = getWidth();
        float scrollPos = getScrollX();
        Actor a;
        Array<Actor> actors = content.getChildren();
        float x, width;
        int xPos = 0;

        for(; xPos < actors.size; xPos++) {
            a = actors.get(xPos);
            x = a.getX();
            width = a.getWidth();
            if(pageWidth / 2 + scrollPos > x-cellSpace / 2-5 && pageWidth /2 + scrollPos < x +width+ cellSpace / 2+5)
                break;
        }

        // Equals actors.size when no page contains the view's center.
        return xPos;
    }

    private void updateCellSizes() {
        if(isHorizontal)
            updateHorizontalCellSizes();
        else
            updateVerticalCellSizes();

        content.invalidate();
    }

    /**
     * Each page's height is interpolated linearly by how far its center is from the view center,
     * relative to half its width plus half maxSize. Example: minSize 100, maxSize 200 and percDist
     * 0.25 give 175. The width then follows the ratio taken before resizing, so the aspect ratio
     * is kept.
     */
    private void updateHorizontalCellSizes() {
        Array<Actor> widgets = content.getChildren();
        for(int x = 0; x < widgets.size; x++) {
            Actor w = widgets.get(x);
            float ratio = w.getWidth() / w.getHeight();
            float dist = Math.abs((w.getX() + w.getWidth() / 2) - (getScrollX() + getWidth() / 2));
            float percDist = dist / (w.getWidth() / 2 + maxSize /2);
            Cell c = content.getCell(w);
            if(percDist >= 1) {
                w.setHeight(minSize);
                c.height(minSize);
            } else {
                w.setHeight(minSize + (maxSize - minSize) * (1 - percDist));
                c.height(w.getHeight());
            }
            w.setWidth(w.getHeight() * ratio);
            c.width(w.getWidth());
        }
    }

    private void updateVerticalCellSizes() {
        Array<Actor> widgets = content.getChildren();
        for(int x = 0; x < widgets.size; x++) {
            Actor w = widgets.get(x);
            float ratio = w.getHeight() / w.getWidth();
            // Actor y counts up from the content's bottom while scroll y counts down from its top,
            // so the view center is converted to content coordinates.
            float dist = Math.abs((w.getY() + w.getHeight() / 2) - (content.getHeight() - getScrollY() - getHeight()/2));
            // The vertical falloff also includes cellSpace, so pages shrink over a longer distance
            // than in the horizontal case.
            float percDist = dist / (w.getHeight() / 2 + maxSize /2 + cellSpace);
            Cell c = content.getCell(w);
            if(percDist >= 1) {
                w.setWidth(minSize);
                c.width(minSize);
            } else {
                w.setWidth(minSize + (maxSize - minSize) * (1 - percDist));
                c.width(w.getWidth());
            }
            w.setHeight(w.getWidth() * ratio);
            c.height(w.getHeight());
        }
    }

    private int getSelectedVerticalPageNum() {
        return -1;
    }
}
