/*
 * Receives gdx-pay store callbacks and applies them to GamePreferences.instance. Each handler that
 * changes state first calls load, then updates gem totals or unlock flags by product id, clears
 * purchaseInProgress and saves. Restores also fill ShopScreen.recContent and raise flags that the
 * shop and color screens read. An already-owned purchase error starts a store restore, so the item
 * comes back through handleRestore.
 */
package com.cydalia.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.cydalia.game.CircularMain;
import com.cydalia.screens.ColorScreen;
import com.cydalia.screens.ShopScreen;

public class Purchases implements PurchaseObserver {
    private GamePreferences gp;

    public Purchases () {
        gp = GamePreferences.instance;
    }

    @Override
    public void handleInstall () {
        Gdx.app.log ( "", "INSTALLATION COMPLETED!!" );
    }

    @Override
    public void handleInstallError ( Throwable e ) {
        Gdx.app.log ( "", "INSTALLATION ERROR!!" );
    }

    @Override
    public void handleRestore ( Transaction[] transactions ) {
        gp.load();
        boolean restoring = true;
        // If recContent is null, the NullPointerException is caught and restoring becomes false.
        // The unlocks below are still applied, but no ids are collected for the shop.
        try {
            ShopScreen.recContent.clear(); //Limpia lista de items restaurados
        } catch ( NullPointerException e ) { restoring = false; }
        for ( Transaction trnsctn : transactions ) {
            String restoredId = trnsctn.getIdentifier();

            Gdx.app.log ( "", "Restoring: " + restoredId );
            // Aqui los prodId se colocan a elementos premium no consumibles
            // previamente comprados
            if ( restoredId.equals ( "circular_custom_colors" ) ) {
                gp.unlockedPremium = true;
                if ( restoring ) { ShopScreen.recContent.add ( restoredId ); }
            } else if ( restoredId.equals ( "circular_xmas_special_skin" ) ) {
                gp.unlockedXmas = true;
                if ( restoring ) { ShopScreen.recContent.add ( restoredId ); }
            } else if ( restoredId.equals ( "circular_val_special_skin" ) ) {
                gp.unlockedVal = true;
                if ( restoring ) { ShopScreen.recContent.add ( restoredId ); }
            } else if ( restoredId.equals ( "circular_east_special_skin" ) ) {
                gp.unlockedEast = true;
                if ( restoring ) { ShopScreen.recContent.add ( restoredId ); }
            } else if ( restoredId.equals ( "circular_hallo_special_skin" ) ) {
                gp.unlockedHalloween = true;
                if ( restoring ) { ShopScreen.recContent.add ( restoredId ); }
            }
        }
        if ( restoring ) { ShopScreen.readyToProcess = true; }
        // Raised on every restore, whether or not the shop list existed.
        ColorScreen.refresh = true;
        gp.purchaseInProgress = false;
        gp.save();
    }

    @Override
    public void handleRestoreError ( Throwable e ) {
        Gdx.app.log ( "", "Restore error: " + e.toString() );
    }

    @Override
    public void handlePurchase ( Transaction transaction ) {
        gp.load();
        String purchasedId = transaction.getIdentifier();
        // Gem packs and unknown ids turn refresh off, while each unlock keeps it true so that
        // ColorScreen.refresh is raised after saving.
        boolean refresh = true;
        // Each pack adds its size to both the balance and the lifetime total. For example,
        // gemCount 120 plus the 500 pack gives 620, and purchasedGems grows by 500.
        if ( purchasedId.equals ( "circular_bunch_gems_200" ) ) {
            gp.gemCount += 200;
            gp.purchasedGems += 200;
            refresh = false;
        } else if ( purchasedId.equals ( "circular_bag_gems_500" ) ) {
            gp.gemCount += 500;
            gp.purchasedGems += 500;
            refresh = false;
        } else if ( purchasedId.equals ( "circular_barrel_gems_2750" ) ) {
            gp.gemCount += 2750;
            gp.purchasedGems += 2750;
            refresh = false;
        } else if ( purchasedId.equals ( "circular_chest_gems_6000" ) ) {
            gp.gemCount += 6000;
            gp.purchasedGems += 6000;
            refresh = false;
        } else if ( purchasedId.equals ( "circular_custom_colors" ) ) {
            gp.unlockedPremium = true;
        } else if ( purchasedId.equals ( "circular_xmas_special_skin" ) ) {
            gp.unlockedXmas = true;
            // Each skin purchase overwrites any earlier prefix.
            gp.skinPrfx = "x-";
        } else if ( purchasedId.equals ( "circular_val_special_skin" ) ) {
            gp.unlockedVal = true;
            gp.skinPrfx = "v-";
        } else if ( purchasedId.equals ( "circular_east_special_skin" ) ) {
            gp.unlockedEast = true;
            gp.skinPrfx = "e-";
        } else if ( purchasedId.equals ( "circular_hallo_special_skin" ) ) {
            gp.unlockedHalloween = true;
            gp.skinPrfx = "h-";
        } else {
            refresh = false;
        }

        gp.purchaseInProgress = false;
        gp.save();
        ColorScreen.refresh = refresh;
    }

    @Override
    public void handlePurchaseError ( Throwable e ) {
        Gdx.app.log ( "", "Couldn't complete the purchase (error): " + e.getMessage() );
        // Matched by exact message text. Any other error is only logged, and purchaseInProgress is
        // left as it was.
        if ( "Purchase failed: Item is already owned.".equals ( e.getMessage() ) ) {
            ShopScreen.readyToCheckError = true;
            // readyToCheckError is raised before asking the store to restore. The restore result
            // reaches handleRestore, which sets the owned flags.
            CircularMain.purchaseManager.purchaseRestore();
            gp.load();
            gp.purchaseInProgress = false;
            gp.save();
        }
    }

    @Override
    public void handlePurchaseCanceled () {
        Gdx.app.log ( "", "Couldn't complete the purchase (canceled)." );
        // Clears and saves the pending flag in the same way a finished purchase does.
        gp.load();
        gp.purchaseInProgress = false;
        gp.save();
    }

}
