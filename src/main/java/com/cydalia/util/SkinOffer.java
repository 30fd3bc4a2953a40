/*
 * Builds a scene2d Table that presents one seasonal skin: a title, preview images of its player,
 * ball, coin and background circle (plus a background when the prefix is non-empty), then a SELECT
 * button or a BUY section. Whether today falls inside the offer window is computed from the given
 * Calendar in the constructor and again on each update call. When that flag flips, update calls
 * colorScreen.rebuildStage() so buildOffer runs again with the new state. Outside the window BUY
 * goes straight to the purchase manager with a SKU derived from the prefix and shows its store
 * price. Inside the window BUY calls colorScreen.openPurWin and shows skinPrice beside a gem icon.
 */
package com.cydalia.util;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cydalia.game.CircularMain;
import com.cydalia.screens.ColorScreen;

import java.util.Calendar;

public class SkinOffer {
    /**
     * Only displayed, beside the gem icon, while the offer window is active; this class never
     * charges it.
     */
    private int skinPrice = 5000;
    private Skin skinCircular;
    private Skin skinObjects;
    private Skin skinBackground;
    private String title;
    /**
     * Prefix joined to region names ("player", "ball", ...), and to "b" for the background; an
     * empty prefix drops the background item and the buy section.
     */
    private String prfx;
    private ColorScreen colorScreen;
    /**
     * Source of the current month, day and time; replaced on every update call so getOfferTime
     * reads the latest time.
     */
    private Calendar c;
    /**
     * Created once and re-added by every buildOffer, so update can change the countdown on
     * whichever table is currently on screen without a rebuild.
     */
    private Label offerTimeLbl;

    /**
     * Compared directly with Calendar.MONTH and DAY_OF_MONTH, so months must use Calendar's
     * zero-based numbering (January is 0).
     */
    private int monthFrom, dayFrom;
    private int monthTo, dayTo;
    /**
     * When true, buildOffer offers SELECT instead of BUY and update returns at once.
     */
    private boolean unlocked;
    private boolean inOffer;

    public SkinOffer(String title, String prfx, int monthFrom, int dayFrom, int monthTo, int dayTo, boolean unlocked,
                     Skin skinCircular, Skin skinObjects, Skin skinBackground, ColorScreen colorScreen, Calendar c) {
        this.skinCircular = skinCircular;
        this.skinObjects = skinObjects;
        this.skinBackground = skinBackground;
        this.title = title;
        this.prfx = prfx;
        this.monthFrom = monthFrom;
        this.dayFrom = dayFrom;
        this.monthTo = monthTo;
        this.dayTo = dayTo;
        this.unlocked = unlocked;
        this.colorScreen = colorScreen;
        this.c = c;
        // Set only here and in update; buildOffer and the BUY listener read this stored value
        // rather than re-checking the date.
        this.inOffer = isInOffer(this.c.get(Calendar.MONTH), this.c.get(Calendar.DAY_OF_MONTH));
        this.offerTimeLbl = new Label("", this.skinCircular);
    }

    /**
     * Both end days are inclusive, and monthFrom is expected to be no later than monthTo. Example:
     * window from month 1 day 10 to month 1 day 20; day 15 gives true, day 21 gives false.
     */
    private boolean isInOffer(int month, int day) {
        if(month == monthFrom && month == monthTo) {
            if(day < dayFrom || day > dayTo)
                return false;
            else
                return true;
        } else if(month == monthFrom) {
            // Start month of a multi-month window: open from dayFrom to the month's end.
            if(day < dayFrom)
                return false;
            else
                return true;
        } else if(month == monthTo) {
            // End month: open from the 1st through dayTo.
            if(day > dayTo)
                return false;
            else
                return true;
        } else if(month > monthFrom && month < monthTo) {
            // Months strictly between the two ends are open on every day.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a fresh Table on each call; the caller has to replace the old one, as rebuildStage
     * does after a state change.
     */
    public Table buildOffer() {
        Table contentTable = new Table();
        contentTable.center().center();

        // Equals 1 when the GUI viewport's width/height is 1.7777778 (16/9); item sizes, paddings
        // and font scales below all multiply by it.
        float ratio = Constants.VIEWPORT_GUI_WIDTH / Constants.VIEWPORT_GUI_HEIGHT / 1.7777778f;

        // add the title
        Label titleLbl = new Label(title, skinCircular);
        // Unlike the item labels, the title scale is not multiplied by ratio.
        titleLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 600f);
        contentTable.add(titleLbl).row();

        // add the items
            // add a table to collect all the items horizontally
        Table pageTable = new Table();

            // add the player item
        Table playerTbl = new Table();
        // Player preview is three times as wide as it is tall (height / 4.5 by height / 13.5);
        // ball and coin are square.
        playerTbl.add(new Image(skinObjects, prfx + "player")).width(Constants.VIEWPORT_GUI_HEIGHT / 4.5f * ratio)
                .height(Constants.VIEWPORT_GUI_HEIGHT / 13.5f * ratio).center().bottom().row();
        Label playerLbl = new Label("PLAYER", skinCircular);
        playerLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1600f * ratio);
        playerTbl.add(playerLbl).bottom();
        pageTable.add(playerTbl).bottom().padRight(Constants.VIEWPORT_GUI_HEIGHT / 15f * ratio);

            // add the ball item
        Table ballTbl = new Table();
        ballTbl.add(new Image(skinObjects, prfx + "ball")).width(Constants.VIEWPORT_GUI_HEIGHT / 13.5f * ratio)
                .height(Constants.VIEWPORT_GUI_HEIGHT / 13.5f * ratio).center().bottom().row();
        Label ballLbl = new Label("BALL", skinCircular);
        ballLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1600f * ratio);
        ballTbl.add(ballLbl).bottom();
        pageTable.add(ballTbl).bottom().padRight(Constants.VIEWPORT_GUI_HEIGHT / 15f * ratio);

            // add the coin item
        Table coinTbl = new Table();
        coinTbl.add(new Image(skinObjects, prfx + "coin")).width(Constants.VIEWPORT_GUI_HEIGHT / 13.5f * ratio)
                .height(Constants.VIEWPORT_GUI_HEIGHT / 13.5f * ratio).center().bottom().row();
        Label coinLbl = new Label("COIN", skinCircular);
        coinLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1600f * ratio);
        coinTbl.add(coinLbl).bottom();
        pageTable.add(coinTbl).bottom().padRight(Constants.VIEWPORT_GUI_HEIGHT / 15f * ratio);

            // add the background circle item
        Table circleTbl = new Table();
        circleTbl.add(new Image(skinObjects, prfx + "backgroundCircle")).width(Constants.VIEWPORT_GUI_HEIGHT / 3f * ratio)
                .height(Constants.VIEWPORT_GUI_HEIGHT / 3f * ratio).center().bottom().row();
        Label circleLbl = new Label("CIRCLE", skinCircular);
        circleLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1600f * ratio);
        circleTbl.add(circleLbl).bottom();
        pageTable.add(circleTbl).bottom().padRight(Constants.VIEWPORT_GUI_HEIGHT / 15f * ratio);

            // add the background item
        if(!prfx.equals("")) {
            Table backgroundTbl = new Table();
            backgroundTbl.add(new Image(skinBackground, "b" + prfx)).width(Constants.VIEWPORT_GUI_HEIGHT / 3f * ratio)
                    .height(Constants.VIEWPORT_GUI_HEIGHT / 3f * ratio).center().bottom().row();
            Label backgroundLbl = new Label("BACKGROUND", skinCircular);
            backgroundLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1600f * ratio);
            backgroundTbl.add(backgroundLbl).bottom();
            pageTable.add(backgroundTbl).bottom().padRight(Constants.VIEWPORT_GUI_HEIGHT / 15f * ratio);
        }

        // SELECT is shown only for an unlocked skin that is not the active one; the active skin
        // gets no button at all.
        if(!Constants.skinPrfx.equals(prfx) && unlocked) {
            TextButton selectBtn = new TextButton("SELECT", skinCircular);
            pageTable.add(selectBtn).width(Constants.VIEWPORT_GUI_HEIGHT / 4.2f * ratio).height(Constants.VIEWPORT_GUI_HEIGHT / 10f * ratio);
            selectBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Stores the choice in the shared Constants.skinPrfx, then rebuilds so this
                    // page drops its SELECT button.
                    Constants.skinPrfx = prfx;
                    colorScreen.rebuildStage();
                }
            });
            selectBtn.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1060f * ratio);
        } else if(!unlocked && !prfx.equals("")) {
            Table buySectTbl = new Table();
            offerTimeLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1600f * ratio);
            offerTimeLbl.setText("" + getOfferTime());
            // The countdown text is still set, but the label is shown only while the window is
            // active.
            if(!inOffer)
                offerTimeLbl.setVisible(false);
            buySectTbl.add(offerTimeLbl).row();

            TextButton buyBtn = new TextButton("BUY", skinCircular);
            buyBtn.setColor(1, 1, 1, 1);
            buyBtn.getLabel().setColor(1, 1, 1, 1);
            buyBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Outside the window the purchase goes directly to the store; inside it, the
                    // screen's purchase window takes over.
                    if(!inOffer)
                        CircularMain.purchaseManager.purchase(getSkuFromPrfx(prfx));
                    else
                        colorScreen.openPurWin(title, prfx);
                }
            });
            buyBtn.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1060f * ratio);
            buySectTbl.add(buyBtn).width(Constants.VIEWPORT_GUI_HEIGHT / 4.5f * ratio)
                    .height(Constants.VIEWPORT_GUI_HEIGHT / 10f * ratio).row();

            if(!inOffer) {
                // Store price text, or the two-line fallback from getProductPrice when the SKU has
                // no information.
                Label priceLbl = new Label(getProductPrice(getSkuFromPrfx(prfx)) + "", skinCircular);
                priceLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 800f * ratio);
                buySectTbl.add(priceLbl);
            } else {
                Table priceTbl = new Table();
                Label priceLbl = new Label(skinPrice + "", skinCircular);
                priceLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 800f * ratio);
                priceTbl.add(priceLbl);
                priceTbl.add(new Image(skinCircular, "gem")).width(Constants.VIEWPORT_GUI_HEIGHT / 28.125f * ratio)
                        .height(Constants.VIEWPORT_GUI_HEIGHT / 18f * ratio)
                        .padLeft(Constants.VIEWPORT_GUI_WIDTH / 128f * ratio);
                buySectTbl.add(priceTbl);
            }
            pageTable.add(buySectTbl).center();
        }

        // add the page table to the content table
        contentTable.add(pageTable).padTop(Constants.VIEWPORT_GUI_HEIGHT / 54f);

        return contentTable;
    }

    /**
     * Unknown prefixes give an empty SKU, which is then passed on to the purchase manager
     * unchanged.
     */
    private String getSkuFromPrfx(String prfx) {
        if(prfx.equals("x-"))
            return "circular_xmas_special_skin";
        else if(prfx.equals("v-"))
            return "circular_val_special_skin";
        else if(prfx.equals("e-"))
            return "circular_east_special_skin";
        else if(prfx.equals("h-"))
            return "circular_hallo_special_skin";
        else
            return "";
    }

    /**
     * A null result and Information.UNAVAILABLE both return the same fallback text and differ only
     * in the message printed; otherwise the localized price is returned.
     */
    private String getProductPrice(String itemSku) {
        Information information = CircularMain.purchaseManager.getInformation(itemSku);
        if(information == null || information.equals(Information.UNAVAILABLE)) {
            if(information == null) {
                System.out.println("null SkuInfo");
            } else {
                System.out.println("not available SkuInfo");
            }
            return "unavai-\nlable";
        } else {
            return information.getLocalPricing();
        }
    }

    /**
     * Time left until the end of dayTo. Before the last month it is the rest of the current month
     * (in monthFrom counted only from dayFrom on), plus 30 for each later month before monthTo,
     * plus dayTo. Example: window from month 0 to day 5 of month 2, on day 20 of a 31-day January:
     * 11 + 30 + 5 = 46 days.
     */
    public String getOfferTime() {
        int days = 0, hours = 0, mins = 0, secs = 0;
        // Any month other than monthTo, whether before the window or inside it, counts whole days.
        if(monthTo != c.get(Calendar.MONTH)) {
            // Since && binds tighter than ||, this reads: on or after dayFrom in the start month,
            // or in a later month. Before the start, the rest of the current month is not counted.
            if(monthFrom == c.get(Calendar.MONTH) && dayFrom <= c.get(Calendar.DAY_OF_MONTH) || monthFrom < c.get(Calendar.MONTH)) {
                days += c.getActualMaximum(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH);
            }

            // Starts after whichever is later of the start month and the current month, so months
            // already passed are not counted.
            for(int x = Math.max(monthFrom, c.get(Calendar.MONTH)) + 1; x < monthTo; x++) {
                // all the months in between are 30 days
                days += 30;
            }

            days += dayTo;
        } else {
            // In the last month this counts down to 23:59:59 on dayTo. Example: dayTo 14, now day
            // 14 at 22:30:15 gives 0 days and 1:29:44.
            days = dayTo - c.get(Calendar.DAY_OF_MONTH);
            hours = 23 - c.get(Calendar.HOUR_OF_DAY);
            mins = 59 - c.get(Calendar.MINUTE);
            secs = 59 - c.get(Calendar.SECOND);
        }

        // Any positive day count shows days only and drops the hours, minutes and seconds; in the
        // multi-month branch those stay 0, so a count of 0 there prints "FOR  0:00:00".
        if(days > 0) {
            return "FOR  " + days + " days"; // at least one day left
        } else {
            return writeTime(hours, mins, secs);
        }
    }

    private String writeTime(int hours, int mins, int secs) {
        // Minutes and seconds are padded to two digits, hours are not: (5, 3, 9) becomes "FOR
        // 5:03:09".
        return "FOR  " + hours + ":" + (mins < 10 ? "0" : "") + mins + ":" + (secs < 10 ? "0" : "") + secs;
    }

    /**
     * Meant to be called repeatedly with the current time; it rebuilds the stage only on the call
     * where the date enters or leaves the window.
     */
    public void update(Calendar c) {
        if(unlocked)
            return; // do not need to update an unlocked skin offer

        this.c = c;
        if(isInOffer(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))) {
            if(!inOffer) // we are entring in offer
                colorScreen.rebuildStage();

            inOffer = true;
            // Refreshed on every call while in the window; outside it the label keeps its last
            // text and is hidden at the next build.
            offerTimeLbl.setText("" + getOfferTime());
        } else {
            if(inOffer) // we were in offer but now we are not
                colorScreen.rebuildStage();

            inOffer = false;
        }
    }
}
