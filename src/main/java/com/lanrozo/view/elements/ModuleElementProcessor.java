/*
 * Gives JavascriptModule elements their on-screen WebView. It takes a ready view container from
 * the ModuleRepository rather than creating one, and sizes and positions the container's WebView
 * in pixels. For a WeatherModule it first asks for fine location permission when that permission
 * is not granted. onSetVariable leaves these views unchanged.
 */
package com.lanrozo.view.elements;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.modules.WeatherModule;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.view.ModuleRepository;
import com.lanrozo.view.containers.JavascriptModuleViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;

public class ModuleElementProcessor extends ElementProcessor {
    protected ModuleRepository moduleRepo;

    public ModuleElementProcessor(ModuleRepository moduleRepo) {
        // The public constructor registers the processor for JavascriptModule; subclasses can pass
        // a different element class along with the repository.
        this(moduleRepo,JavascriptModule.class);
    }

    protected ModuleElementProcessor(ModuleRepository moduleRepo, Class<?> elementClass) {
        super(elementClass);
        this.moduleRepo = moduleRepo;
    }

    @Override
    public PageElementViewContainer getViewContainer(Object element, Context context, float horizontalScale, float verticalScale, boolean alignWithinMenu) {
        if (!JavascriptModule.class.isInstance(element)) {
            throw new IllegalArgumentException("Processor can only process instances of " + JavascriptModule.class.toString());
        }
        // For a WeatherModule the context must be an Activity, because it is cast for the
        // permission request.
        if(WeatherModule.class.isInstance(element))
            checkLocationPermission((Activity) context);
        JavascriptModule module = (JavascriptModule) element;
        // The repository supplies the container, and its view must be a WebView. The module must
        // also be a PageElement for the geometry casts below to succeed.
        JavascriptModuleViewContainer moduleContainer = moduleRepo.getModule(module);

        WebView view = (WebView) moduleContainer.getView();
        // Width and height are fixed pixel sizes, truncated after scaling. For example, a width of
        // 100 at horizontalScale 1.5 gives 150.
        int width = (int) (((PageElement) module).getWidth() * horizontalScale);
        int height = (int) (((PageElement) module).getHeight() * verticalScale);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
        layout.leftMargin = (int) (((PageElement) module).getColumn() * horizontalScale);
        layout.topMargin = (int) (((PageElement) module).getRow() * verticalScale);
        view.setLayoutParams(layout);
        ((PageElement) module).setWebView(view);
        return moduleContainer;
    }

    private void checkLocationPermission(Activity activity) {
        // Requests the permission with request code 1 only when it is not already granted. The
        // check uses ContextCompat so it also works on API levels without runtime permissions.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions( activity, new String[] {  android.Manifest.permission.ACCESS_FINE_LOCATION},1);
        }
    }

    @Override
    public void onSetVariable(PageElementViewContainer container, String fieldName, Context context, float horizontalScale, float verticalScale, boolean alignWithinMenu) {
        // Do nothing, this element doesn't support modifying
    }
}
