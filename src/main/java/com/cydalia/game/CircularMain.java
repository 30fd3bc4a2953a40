/*
 * Sets up the whole game when libGDX starts it. It enables debug logging, loads saved preferences,
 * loads all assets, registers the in-app offers with the purchase manager and opens the first
 * screen. dispose releases the screen, the purchase manager and the assets in turn.
 */
package com.cydalia.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.cydalia.screens.InitScreen;
import com.cydalia.util.GamePreferences;
import com.cydalia.util.Purchases;

public class CircularMain extends Game {

    public static PurchaseManager purchaseManager;

    @Override
    public void create() {
        Gdx.app.setLogLevel(Application.LOG_DEBUG);
        // Load game preferences
        GamePreferences.instance.load();

        // Load assets
        Assets.instance.init(new AssetManager());

        // Runs before the first screen, so the store is set up by then. purchaseManager must
        // already be set, as the Android launcher does before initialize.
        configurePurchases();
        this.setScreen(new InitScreen(this));
    }

    @Override
    public void dispose() {
        super.dispose();
        if(purchaseManager != null){
            purchaseManager.dispose();
        }
        // Dispose assets
        Assets.instance.dispose();
    }

    private void configurePurchases(){
        PurchaseManagerConfig config = new PurchaseManagerConfig();
        // The four consumable gem packs can be bought repeatedly; the five entitlements below are
        // unlocks that are not consumed.
        config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("circular_bunch_gems_200"));
        config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("circular_bag_gems_500"));
        config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("circular_barrel_gems_2750"));
        config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("circular_chest_gems_6000"));
        config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("circular_custom_colors"));
        config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("circular_xmas_special_skin"));
        config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("circular_val_special_skin"));
        config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("circular_east_special_skin"));
        config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("circular_hallo_special_skin"));
        // The true argument asks the manager to fetch offer information right after installing.
        // Results go to the Purchases observer.
        purchaseManager.install(new Purchases(), config, true);
    }
}
