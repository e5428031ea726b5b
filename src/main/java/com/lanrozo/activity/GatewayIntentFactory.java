/*
 * Chooses which activity opens for the selected gateway, using the static
 * UserDefinedGateways.gatewayCategory and AddNewGateway.gatewayName. Only in the ProMotion package
 * with the "PHILIPS" category does it look up that gateway, creating and registering one if
 * needed, and open PhilipsGatewayActivity. Every other case opens AddNewGateway.
 */
package com.lanrozo.activity;

import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.lanrozo.GlobalApplication;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.philips.PhilipsGateway;
import com.lanrozo.utils.PackageNames;
import com.lanrozo.utils.Utility;

import io.fabric.sdk.android.Fabric;

public class GatewayIntentFactory {

    public static Intent makeIntent(Context context) {

        GatewayUIDataManager dataManager = GatewayUIDataManager.getGatewayUIDataManager();
        final Intent intent;
        String gatewayCategory = UserDefinedGateways.gatewayCategory;
        String gatewayName = AddNewGateway.gatewayName;

        if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.ProMotion)
                && gatewayCategory.equals("PHILIPS")) {

            // The cast assumes every gateway stored under "PHILIPS" is a PhilipsGateway.
            PhilipsGateway gate = (PhilipsGateway) GlobalApplication.gatewayManager.getGateway(gatewayCategory, gatewayName);
            if (gate == null) {
                for (GatewayType gwType : GlobalApplication.gatewayManager.getGatewayTypes()) {
                    if (gwType.getName().equals("PHILIPS")) {
                        // Gets the next name from the data manager and the default IP. It is added
                        // to the type's gateway list, and the name is written back so the next
                        // screen opens this gateway.
                        gate = new PhilipsGateway(dataManager.getNewGatewayName(), Utility.getDefaultGatewayIp());
                        gwType.getGateways().add(gate);
                        AddNewGateway.gatewayName = gate.getName();
                    }
                }
            }
            // Analytics is logged only when Fabric has been initialized.
            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(new CustomEvent("PhilipsGatewayViewed"));
            }
            intent = new Intent(context, PhilipsGatewayActivity.class);
        } else {
            intent = new Intent(context, AddNewGateway.class);
        }
        return intent;
    }
}
