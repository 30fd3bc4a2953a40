/*
 * Exercises the colour menus reached from the main menu: gem purchases of colours and backgrounds,
 * falling back to the shop, the premium colour editor, seasonal skins and the back key. The
 * purchase manager is wrapped in a Mockito spy so tests can check which product ids were
 * requested. paid() stands in for the store's answer by calling the observer the game registered
 * on that manager. Each test starts from fresh preferences at the menu and sets the gem count
 * before opening the colour screen.
 */
package com.cydalia.screens;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.cydalia.game.Assets;
import com.cydalia.game.CircularMain;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;
import com.cydalia.util.StepScroll;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static com.cydalia.GameHarness.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

public class ColorScreenTest {
    private GamePreferences prefs;
    private PurchaseManager store;

    @Before
    public void atTheColourScreen() {
        start();
        prefs = GamePreferences.instance;
        // The spy has to be installed before the colour screen asks for purchases. A Mockito spy
        // copies the instance's fields into a subclass, which is why field() can still find the
        // observer on it.
        store = CircularMain.purchaseManager = spy(CircularMain.purchaseManager);
        game.setScreen(new MenuScreen(game));
        seconds(1);
    }

    private void openColours(float gems) {
        prefs.gemCount = gems;
        click(button("color_icon"));
        seconds(1);
        assertTrue(game.getScreen() instanceof ColorScreen);
    }

    private Button item(String list, int id) {
        // Entries come in the order of the screen's list field; the tests use index 0 for the
        // basic white.
        return GameModesTest.<Button>list(game.getScreen(), list).get(id);
    }

    /** Drags the colours along until the premium item at their end is on screen. */
    private Button premium() {
        // At most 20 leftward drags of 1000 px each; it stops as soon as the button's stage x is
        // 980 or less, within 300 px of the right edge.
        for (int i = 0; i < 20 && button("premium").localToStageCoordinates(new Vector2()).x > WIDTH - 300; i++)
            drag(1200, 360, 200, 360);
        return button("premium");
    }

    /** The store's paid answer, handed to the game's own purchase observer: test code only. */
    private void paid(String sku) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(sku);
        ((PurchaseObserver) field(CircularMain.purchaseManager, "observer")).handlePurchase(transaction);
        frames(1);
    }

    @Test
    public void aColourAndABackgroundBoughtWithGemsAreSelectedAndSavedOnReturn() {
        // 350 gems less 100 for the colour leaves 250; the background then costs 200, which leaves
        // 50 and a total of 300 spent.
        openColours(350);
        click(item("btnColors", 1));
        assertTrue(((Window) field(game.getScreen(), "winPurchase")).isVisible());
        click(textButton("CONFIRM"));
        assertTrue(prefs.unlockedColors.get(0));
        assertEquals(250, prefs.gemCount, 0);

        click(button("back_opt"));
        seconds(1);
        click(item("btnBack", 1));
        click(textButton("CONFIRM"));
        assertTrue(prefs.unlockedBacks.get(0));
        assertEquals(50, prefs.gemCount, 0);
        assertEquals(300, prefs.spentGems, 0);

        // Returning commits the choice: background 1 is stored both in preferences and in
        // Constants, along with the bought colour, and the decoration region becomes b1.
        click(button("return"));
        assertTrue(game.getScreen() instanceof MenuScreen);
        assertEquals(1, prefs.selectedBackground);
        assertEquals(1, Constants.selectedBackground);
        assertEquals(new Color(0.94f, 0.52f, 0.64f, 1), new Color(prefs.r, prefs.g, prefs.b, 1));
        assertEquals("b1", Assets.instance.dec.dec.name);
    }

    @Test
    public void theBackKeySavesTheChoiceLikeTheBackButton() {
        openColours(100);
        click(item("btnColors", 1));
        click(textButton("CONFIRM"));                  // a purchase saves the colour bought
        click(item("btnColors", 0));                   // then the basic white is chosen again
        // BACK is held for exactly one frame, read through the polled input, and then released.
        input.keys.add(Keys.BACK);
        frames(1);
        input.keys.clear();
        assertTrue(game.getScreen() instanceof MenuScreen);
        assertEquals(Color.WHITE, new Color(prefs.r, prefs.g, prefs.b, 1));
    }

    @Test
    public void aVerticalPaneResizedInWidthReturnsToItsFirstPage() {
        // A pane of three 100-high pages that is then resized in width only; a single act() must
        // bring the scroll back to the top.
        StepScroll pane = new StepScroll(false);
        pane.setSize(400, 100);
        for (int i = 0; i < 3; i++) {
            Actor page = new Actor();
            page.setSize(400, 100);
            pane.addPage(page);
        }
        pane.setSize(500, 100);                        // as a table cell resizes it
        pane.act(0);
        assertEquals(0, pane.getScrollY(), 0);
    }

    @Test
    public void tooFewGemsOpenTheShop() {
        // 50 gems are too few for the item at index 2: confirming opens the shop, unlocks nothing
        // and takes no gems.
        openColours(50);
        click(item("btnColors", 2));
        click(textButton("CONFIRM"));
        assertTrue(game.getScreen() instanceof ShopScreen);
        assertFalse(prefs.unlockedColors.get(1));
        assertEquals(50, prefs.gemCount, 0);
    }

    @Test
    public void thePremiumItemAsksTheStoreAndStaysLockedUnpaid() {
        openColours(0);
        // No purchase answer arrives in this test, so once the spy has recorded the request,
        // premium stays locked, the colour screen stays open and an "unavailable" label is shown.
        click(premium());
        assertNotNull(label("unavailable"));
        verify(store).purchase("circular_custom_colors");
        assertFalse(prefs.unlockedPremium);
        assertTrue(game.getScreen() instanceof ColorScreen);
    }

    @Test
    public void paidPremiumColoursAreEditedAndSavedOnReturn() {
        openColours(0);
        paid("circular_custom_colors");
        assertTrue(prefs.unlockedPremium);
        click(premium());
        seconds(1);
        assertTrue(game.getScreen() instanceof PremiumColorScreen);

        Button slot = field(game.getScreen(), "extraColor_2");
        // Choosing slot 2 and moving red to a tenth of the slider makes undo visible; undo then
        // puts the slot back to the stored extra_2_r.
        click(slot);
        slide(field(game.getScreen(), "sldRed"), 0.1f);
        Button undo = field(game.getScreen(), "btnUndo");
        assertTrue(undo.isVisible());
        click(undo);                                   // undo drops the edit
        assertEquals(prefs.extra_2_r, ((Button) field(game.getScreen(), "extraColor_2")).getColor().r, 0);

        click(field(game.getScreen(), "extraColor_3"));
        // A random colour is picked for slot 3 and the rainbow toggle is turned on; the slot keeps
        // the random red, and on return that red is saved as slot 3 and as the current colour,
        // with rainbow on.
        click(textButton("RANDOM COLOR"));
        Slider red = field(game.getScreen(), "sldRed");
        float r = red.getValue();
        click(button("rainbow"));
        assertEquals(r, ((Button) field(game.getScreen(), "extraColor_3")).getColor().r, 0);

        click(button("return"));
        assertTrue(game.getScreen() instanceof ColorScreen);
        assertEquals(r, prefs.extra_3_r, 0);
        assertEquals(r, prefs.r, 0);
        assertTrue(prefs.rainbowEffect);
    }

    @Test
    public void aBoughtSkinIsSelectedAndTheGameDrawsWithItsRegions() {
        Calendar now = Calendar.getInstance();
        // Which seasonal skin BUY asks for depends on whether the run falls in the Christmas
        // window that the code checks: the test expects the out-of-season product, one page down
        // normally and two pages down in that window.
        boolean christmas = now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) >= 19;
        String outOfDates = christmas ? "circular_val_special_skin" : "circular_xmas_special_skin";

        openColours(0);
        click(button("skin_opt"));
        seconds(1);
        assertNull(textButton("SELECT"));              // the classic skin is already in use
        for (int page = 0; page < (christmas ? 2 : 1); page++)
            drag(640, 540, 640, 60);
        click(textButton("BUY"));
        verify(store).purchase(outOfDates);
        assertFalse(prefs.unlockedXmas || prefs.unlockedVal);

        // Once the Christmas skin is paid, it is one page down; selecting it sets the x- prefix at
        // once, and returning saves it to preferences.
        paid("circular_xmas_special_skin");
        drag(640, 540, 640, 60);
        click(textButton("SELECT"));
        assertEquals("x-", Constants.skinPrfx);
        seconds(1);
        assertNotNull(textButton("SELECT"));           // the classic skin can always be chosen again
        click(button("return"));
        assertEquals("x-", prefs.skinPrfx);
        // After the return the ball and decoration regions carry the x-prefixed names, while the
        // block keeps r-block.
        assertEquals("x-ball", Assets.instance.ball.ball.name);
        assertEquals("r-block", Assets.instance.block.block.name);
        assertEquals("bx-", Assets.instance.dec.dec.name);
    }
}
