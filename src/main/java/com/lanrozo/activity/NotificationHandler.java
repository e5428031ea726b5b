package com.lanrozo.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.device.Code;
import com.lanrozo.data.device.CodesType;
import com.lanrozo.data.device.Device;
import com.lanrozo.data.globalmacros.GlobalMacro;
import com.lanrozo.data.panel.BackgroundImage;
import com.lanrozo.data.panel.Drawer;
import com.lanrozo.data.panel.FeedbackRecipient;
import com.lanrozo.data.panel.LaunchElement;
import com.lanrozo.data.panel.Link;
import com.lanrozo.data.panel.NavigationElement;
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.SetVariable;
import com.lanrozo.data.panel.Slider;
import com.lanrozo.data.panel.TextFeedback;
import com.lanrozo.data.panel.VolumeFeedback;
import com.lanrozo.data.panel.VolumeFeedbackCode;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.GatewayIconUpdateEvent;
import com.lanrozo.event.MediaControlEvent;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.event.minion.MinionServerChangeEvent;
import com.lanrozo.paging.CustomSlidingDrawer;
import com.lanrozo.paging.PageManager;
import com.lanrozo.utils.VariableExpressionSolver;
import com.lanrozo.view.containers.BackgroundImageLayoutContainer;
import com.lanrozo.view.containers.DrawerLayoutContainer;
import com.lanrozo.view.containers.FeedBackViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;
import com.lanrozo.view.elements.CustomSeekBar;
import com.lanrozo.view.elements.ElementFactory;

import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

public class NotificationHandler extends Handler implements GatewayIconUpdateEvent.Handler, SendStatusEvent.Handler,
        MinionServerChangeEvent.Handler {

    private static final String LOG_TAG = NotificationHandler.class.getSimpleName();
    /**
     * Values for Message.what, read by the switch in handleMessage; each code is distinct, and
     * arg1 and the Bundle carry that code's payload.
     */
    public static final int GATEWAY = 0x1;
    public static final int FEEDBACK = 0x4;
    public static final int SET_VARIABLE = 0x6;
    public static final int MESSAGE = 0x8;
    public static final int TOAST = 0x10;
    public static final int WOL = 0x12;
    public static final int MEDIA_CONTROL = 0x14;
    public static final int LINK_ACTION = 0x16;
    public static final int LAUNCH_ACTION = 0x18;
    public static final int NAVIGATION_ACTION = 0x20;
    private final ImageView gatewayStatusImage;
    private final ProgressBar gatewayStatusProgressBar;
    /**
     * One shared instance, reused by SendStatusIconRunnable each time it needs to clear the IR
     * icon after a delay.
     */
    Runnable hideSendStatusIcon = new HideSendStatusIconRunnable(this);
    /**
     * Package-private so that SendStatusIconRunnable can change its image and attach it as the
     * menu item's action view.
     */
    final ImageView commandStatusImage;
    private final AlertDialog alert;
    private final Context context;
    private final Activity activity;
    /**
     * Replaced by a new Timer before each page-change recheck, because a cancelled java.util.Timer
     * throws IllegalStateException if asked to schedule again.
     */
    private Timer pageUpdateTimer;
    /**
     * Reset at the start of each SET_VARIABLE message and set by the helper of the same name
     * whenever any update reports "id"; it decides whether a reconnect is started.
     */
    private boolean shouldConnectOnSetVar;
    final StartApplicationLaunch  startApplicationLaunch;
    PageManager pageManager;
    /**
     * Null until setMenu runs; while null, updateGatewayImage does nothing and
     * SendStatusIconRunnable skips its menu work.
     */
    Menu menu;

    public NotificationHandler(StartApplicationLaunch startApplicationLaunch, ImageView gatewayStatusImage,
                               ImageView commandStatusImage, ProgressBar gatewayStatusProgressBar,
                               AlertDialog alert, Activity activity,PageManager pageManager) {
        this.startApplicationLaunch=startApplicationLaunch;
        this.context= startApplicationLaunch.getApplicationContext();
        this.gatewayStatusImage = gatewayStatusImage;
        this.commandStatusImage = commandStatusImage;
        this.gatewayStatusProgressBar = gatewayStatusProgressBar;
        // 0 is the value of View.VISIBLE.
        this.commandStatusImage.setVisibility(0);
        this.alert = alert;
        this.activity = activity;
        this.pageManager=pageManager;
        pageUpdateTimer = new Timer();
        // These three registrations pair with the three unregistrations in onDestroy; after them
        // the bus can call onSendStatus, updateGatewayIcon and onMinionServerChange.
        BusProvider.get().register(this, SendStatusEvent.TYPE);
        BusProvider.get().register(this, GatewayIconUpdateEvent.TYPE);
        BusProvider.get().register(this, MinionServerChangeEvent.TYPE);
    }

    public void setMenu(Menu menu1){
        menu=menu1;
    }
    /**
     * After cancel() the timer cannot schedule tasks, but a later page change still replaces it,
     * because the SET_VARIABLE branch swaps in a new Timer whenever the field is non-null.
     */
    public void onDestroy(){
        BusProvider.get().unregister(this, SendStatusEvent.TYPE);
        BusProvider.get().unregister(this, GatewayIconUpdateEvent.TYPE);
        BusProvider.get().unregister(this, MinionServerChangeEvent.TYPE);
        if (pageUpdateTimer != null) {
            pageUpdateTimer.cancel();
        }
    }
    @Override
    public void handleMessage(Message inputMessage) {
        switch (inputMessage.what) {
            case GATEWAY:
                updateGatewayImage(inputMessage.arg1);
                break;
            case FEEDBACK:
                // The feedback container lists can change while they are being iterated; in that
                // case the exception is logged and this one update is dropped.
                try {
                    switch (inputMessage.arg1) {
                        // A VOLUME message updates both the volume feedback views and the sliders,
                        // because both match on the same id, name and bar value.
                        case FeedbackNotification.VOLUME:
                            updateVolumeFeedback(inputMessage);
                            updateSliderFeedback(inputMessage);
                            break;
                        case FeedbackNotification.TEXT:
                            updateTextFeedback(inputMessage);
                            break;
                        case FeedbackNotification.HIDE:
                            hideFeedbacks();
                            break;
                    }
                }catch (ConcurrentModificationException e){
                    Log.v(LOG_TAG,"Concurrent Modification Exception found while updating/hiding" +
                            " feedback");
                }
                break;
            case SET_VARIABLE:
                String variableName = inputMessage.getData().getString(SetVariableNotification.VARIABLE_NAME_KEY);
                String variableValue = inputMessage.getData().getString(SetVariableNotification.VARIABLE_VALUE_KEY);
                String evaluateAs = inputMessage.getData().getString(SetVariableNotification.VARIABLE_EVALUATE_AS_KEY);
                // The value is replaced by its evaluated result only when evaluateAs equals the
                // expression marker and the value is non-null; in every other case it is stored
                // literally.
                if (evaluateAs != null && variableValue != null && evaluateAs.equals(SetVariable.SET_VARIABLE_EVALUATE_AS_EXPRESSION)) {
                    variableValue = VariableExpressionSolver.evaluateExpression(variableValue);
                }
                // The solver receives the raw value, which may be null; the null-to-empty step
                // below applies only to the receivers that follow.
                VariableExpressionSolver.updateVariableName(variableName, variableValue);
                if (variableValue == null) {
                    variableValue = "";
                }
                shouldConnectOnSetVar = false;
                if (GlobalApplication.globalMacroManager != null) {
                    for (GlobalMacro globalMacro : GlobalApplication.globalMacroManager.getGlobalMacroList()) {
                        if (globalMacro != null) {
                            globalMacro.setVariable(variableName, variableValue);
                        }
                    }
                }
                // Each live element returns a list of strings, and each string is passed to
                // ElementFactory.onSetVariable to refresh the element's view; a null list means
                // there is nothing to refresh, and null elements are skipped.
                for (PageElementViewContainer pageElementViewContainer : StartApplicationLaunch.panelElementViewContainer) {
                    PageElement element = (PageElement) pageElementViewContainer.getElement();
                    if(element!=null){
                        List<String> list=element.setVariable(variableName, variableValue);
                        shouldConnectOnSetVar(list);
                        if(list!=null){
                            ElementFactory elementFactory= new ElementFactory();
                            for(String s: list){
                                elementFactory.onSetVariable(pageElementViewContainer, s);
                            }
                        }
                    }
                }
                // Drawers follow the same pattern as elements, but refresh through their
                // CustomSlidingDrawer instead of an ElementFactory.
                for (DrawerLayoutContainer drawerLayoutContainer : StartApplicationLaunch.drawerLayoutContainer) {
                    Drawer drawer = (Drawer) drawerLayoutContainer.getElement();
                    List<String> list= drawer.setVariable(variableName, variableValue);
                    shouldConnectOnSetVar(list);
                    if(list!=null){
                        CustomSlidingDrawer customSlidingDrawer=drawerLayoutContainer.getDrawerLayout();
                        for(String s: list){
                            customSlidingDrawer.onSetVariable(drawerLayoutContainer,s);
                        }
                    }
                }
                // Each container's background is rebuilt at most once, after all its images are
                // updated. For example, if three images return null, [] and ["x"], the background
                // is redrawn once.
                for(BackgroundImageLayoutContainer backgroundImageLayoutContainer : StartApplicationLaunch.backgroundImageLayoutContainer){
                    boolean shouldUpdateImage= false;
                    for(BackgroundImage backgroundImage : backgroundImageLayoutContainer.getBackgroundImages()){
                        List<String> list=backgroundImage.setVariable(variableName, variableValue);
                        shouldConnectOnSetVar(list);
                        if(list!=null){
                            if(list.size()>0){
                                shouldUpdateImage= true;

                            }
                        }
                    }
                    if(shouldUpdateImage){
                        backgroundImageLayoutContainer.getLayout().setBackgroundDrawable(PageManager.setBackgroundImage(backgroundImageLayoutContainer));
                    }
                }
                // Devices and their codes receive the value, but their return values are not read,
                // so they affect neither the reconnect nor the page recheck.
                for (Device device : GlobalApplication.deviceList) {
                    device.setVariable(variableName,variableValue);
                    for(CodesType codesType : device.getCodesType()){
                        for(Code code : codesType.getCodes()){
                            code.setVariable(variableName, variableValue);
                        }
                    }
                }

                // Set when any page's setVariable returns a non-empty list; element and
                // background-image results only feed the reconnect flag.
                Boolean pagesPossiblyChanged=false;
                // An explicit iterator is used so that a ConcurrentModificationException can be
                // caught for each entry. When one is caught, the loop stops and the remaining
                // panels keep their old values.
                Iterator<Map.Entry<Long, Panel>> it = GlobalApplication.getPanels().entrySet().iterator();
                while (it.hasNext()) {
                    try {
                        Map.Entry<Long, Panel> panelEntry = it.next();
                        Panel panel = panelEntry.getValue();
                        if (panel == null) {
                            continue;
                        }
                        List<String> list=panel.setVariable(variableName, variableValue);
                        shouldConnectOnSetVar(list);
                        // Pages in both orientations are updated, whichever orientation is
                        // currently shown.
                        List<Page> portraitPages = panel.getPortraitPages().getPage();
                        List<Page> landscapePages = panel.getLandscapePages().getPage();


                        for (Page page : portraitPages) {
                            List<String> list2=page.setVariable(variableName, variableValue);
                            if(list2!=null && list2.size()>0){
                                pagesPossiblyChanged= true;
                            }
                            shouldConnectOnSetVar(list2);
                            for (PageElement pageElement : page.getPageElements()) {
                                shouldConnectOnSetVar(pageElement.setVariable(variableName, variableValue));
                            }
                            // A failure inside one page's background images is printed and does
                            // not stop the remaining pages or panels.
                            try {
                                if (page.getPageImages() != null && page.getPageImages().getBackgroundImage() != null) {
                                    for (int i = 0; i < page.getPageImages().getBackgroundImage().size(); i++) {
                                        BackgroundImage backgroundImage = page.getPageImages().getBackgroundImage().get(i);
                                        if (backgroundImage != null) {
                                            shouldConnectOnSetVar(backgroundImage.setVariable(variableName, variableValue ));
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // The landscape pass has the same steps as the portrait pass above.
                        for (Page page : landscapePages) {
                            List<String> list2= page.setVariable(variableName, variableValue);
                            if(list2!=null){
                                if(list2.size()>0){
                                    pagesPossiblyChanged= true;
                                }
                            }
                            shouldConnectOnSetVar(list2);
                            for (PageElement pageElement : page.getPageElements()) {
                                shouldConnectOnSetVar(pageElement.setVariable(variableName, variableValue));
                            }
                            try {
                                if (page.getPageImages() != null && page.getPageImages().getBackgroundImage() != null) {
                                    for (int i = 0; i < page.getPageImages().getBackgroundImage().size(); i++) {
                                        BackgroundImage backgroundImage = page.getPageImages().getBackgroundImage().get(i);
                                        if (backgroundImage != null) {
                                            shouldConnectOnSetVar(backgroundImage.setVariable(variableName, variableValue));
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // The panel receives the variable a second time, after its pages; only the
                        // reconnect flag reads this result.
                        shouldConnectOnSetVar(panel.setVariable(variableName, variableValue));
                    }catch (ConcurrentModificationException ex){
                        Log.v(LOG_TAG,"Concurrent Modification Exception while setting variables");
                        break;
                    }
                }
                // Rescheduling on a fresh timer means a burst of variable changes yields one
                // recheck, 300 ms after the last change. The task posts the current status without
                // reconnecting, then a CHECK, which fires GatewayIconUpdateEvent and leads to one
                // more status message.
                if(pagesPossiblyChanged){
                    if(pageUpdateTimer!=null){
                        pageUpdateTimer.cancel();
                        pageUpdateTimer.purge();
                        pageUpdateTimer=null;
                        pageUpdateTimer=new Timer();
                    }
                    pageUpdateTimer.schedule(new java.util.TimerTask() {
                        @Override
                        public void run() {
                            sendMessage(NotificationHandler.this.obtainMessage(GATEWAY,  pageManager.checkGatewayConnectionsWithoutReConnect(), 0));
                            sendMessage(NotificationHandler.this.obtainMessage(GATEWAY, GatewayNotification.CHECK, 0));
                        }
                    }, 300);
                }
                if(shouldConnectOnSetVar){
                    // The reconnect runs on the shared executor after a 700 ms pause. An interrupted
                    // sleep is ignored and the reconnect still happens.
                    GlobalApplication.executorService.execute(new Runnable() {
                     @Override
                     public void run() {
                        try{
                            Thread.sleep(700);
                        }catch (Exception ex){
                        }
                        // The code returned by checkGatewayConnections becomes arg1 of a GATEWAY
                        // message, so updateGatewayImage picks the icon that matches the new
                        // connection state.
                        sendMessage(obtainMessage(GATEWAY, pageManager.checkGatewayConnections(), 0));
                     }
                    });
                }
                break;
            case MESSAGE:
                switch (inputMessage.arg1) {
                    case MessageNotification.SHOW:
                        // The dialog is shown only while the activity exists and is not finishing;
                        // a missing title or text is shown as an empty string.
                        if (activity != null && !activity.isFinishing()) {
                            String title = inputMessage.getData().getString(MessageNotification.TITLE_KEY);
                            String text = inputMessage.getData().getString(MessageNotification.TEXT_KEY);
                            alert.setTitle(title == null ? "" : title);
                            alert.setMessage(text == null ? "" : text);
                            alert.show();
                            // The message view is looked up after show(), once the dialog has
                            // built its content; if it is not found, the text keeps its default
                            // alignment.
                            TextView textView = (TextView) alert.findViewById(android.R.id.message);
                            if (textView != null) {
                                textView.setGravity(Gravity.CENTER);
                            }
                        }
                        break;
                    case MessageNotification.HIDE:
                        // hide() keeps the dialog object, so a later SHOW message can display the
                        // same alert again.
                        alert.hide();
                        break;
                }
                break;
            case TOAST:
                String text = inputMessage.getData().getString(ToastNotification.TEXT_KEY);
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                break;
            case WOL:
                // Sending runs on a new thread because Android forbids network I/O on the main
                // thread; any failure is only printed.
                final String macAddress = inputMessage.getData().getString(WakeOnLanNotification.MAC_ADDRESS);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WOL wol = new WOL(macAddress);
                            wol.send();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;

            case MEDIA_CONTROL:
                String mediaPlayerName = inputMessage.getData().getString(MediaControlNotification.MEDIA_PLAYER_NAME);
                String mediaAction = inputMessage.getData().getString(MediaControlNotification.MEDIA_ACTION);
                // No further handling happens here; receivers of MediaControlEvent on the bus act
                // on it.
                BusProvider.get().fire(new MediaControlEvent(mediaPlayerName, mediaAction ));
                break;
            case LINK_ACTION:
                String panelName = inputMessage.getData().getString(LinkActionNotification.LINK_ACTION_PANEL_NAME);
                String pageType = inputMessage.getData().getString(LinkActionNotification.LINK_ACTION_PAGE_TYPE);
                String pageNumber = inputMessage.getData().getString(LinkActionNotification.LINK_ACTION_PAGE_NUMBER);

                // The Link is handed over through the static SimpleGestureFilter.object field,
                // which is set before startCommandProcessing is called.
                SimpleGestureFilter simpleGestureFilter= new SimpleGestureFilter((StartApplicationLaunch)StartApplicationLaunch.context,StartApplicationLaunch.pageManager);
                Link linkObj= new Link();
                linkObj.setPanelName(panelName);
                linkObj.setPageType(pageType);
                // A missing or non-numeric page number makes Integer.parseInt throw
                // NumberFormatException, and nothing in this branch catches it.
                linkObj.setPageNumber(Integer.parseInt(pageNumber));
                SimpleGestureFilter.object=linkObj;
                simpleGestureFilter.startCommandProcessing();

                break;
            case LAUNCH_ACTION:
                String option = inputMessage.getData().getString(LaunchActionNotification.LAUNCH_ACTION_OPTION);
                String urlScheme = inputMessage.getData().getString(LaunchActionNotification.LAUNCH_ACTION_URL_SCHEME);
                // Works like LINK_ACTION, except that the element is a LaunchElement carrying only
                // the URL scheme.
                SimpleGestureFilter gestureFilter= new SimpleGestureFilter(( StartApplicationLaunch)StartApplicationLaunch.context,StartApplicationLaunch.pageManager);
                LaunchElement launchElement= new LaunchElement();
                launchElement.setUrlScheme(urlScheme);
                SimpleGestureFilter.object=launchElement;
                gestureFilter.startCommandProcessing();
                break;
            case NAVIGATION_ACTION:
                String navAction = inputMessage.getData().getString(NavigationActionNotification.NAVIGATION_ACTION_OPTION);
                // The option string from the Bundle becomes the NavigationElement's name, which is
                // handed over the same way as in LINK_ACTION.
                SimpleGestureFilter navigationSimpleGestureFilter= new SimpleGestureFilter(( StartApplicationLaunch)StartApplicationLaunch.context,StartApplicationLaunch.pageManager);
                NavigationElement navigationElement= new NavigationElement();
                navigationElement.setName(navAction);
                SimpleGestureFilter.object=navigationElement;
                navigationSimpleGestureFilter.startCommandProcessing();
                break;
        }
    }

    /**
     * Sets the flag when the list contains the exact string "id"; null and empty lists are
     * ignored, and the flag is never cleared here. For example, ["text","id"] sets it and ["text"]
     * leaves it unchanged.
     */
    private void shouldConnectOnSetVar(List<String> list){
        if(list!=null){
            if(list.size()>0){
               if(list.contains("id")){
                   shouldConnectOnSetVar= true;
               }
            }
        }
    }
    /**
     * Every container whose id list contains the message id and whose name list contains its name
     * has its text updated, even when the message is older. Actions run only if the message time
     * is later than the feedback's last displayed time: "value update" runs them on each such
     * message, and "value change" only when the text differs from the previous text. For example,
     * a repeated "ON" runs them in update mode but not in change mode.
     */
    public void updateTextFeedback(Message inputMessage) {
        long ID = inputMessage.getData().getLong(FeedbackNotification.ID_KEY);
        String name = inputMessage.getData().getString(FeedbackNotification.NAME_KEY);
        String value = inputMessage.getData().getString(FeedbackNotification.STRING_KEY);
        // Bundle.getLong returns 0 when the key is missing.
        long time= inputMessage.getData().getLong(FeedbackNotification.TIME);
        for (FeedBackViewContainer textFeedBackViewContainer : pageManager.getTextFeedBackViews()) {
            if (textFeedBackViewContainer.getDeviceFeedbacksId().contains(ID) && textFeedBackViewContainer.getDeviceFeedbacksName().contains(name)) {
                textFeedBackViewContainer.updateTextFeedback(value);
                TextFeedback textFeedback = (TextFeedback) textFeedBackViewContainer.getElement();
                if(time>textFeedback.getLastDisplayedTime()){
                    textFeedback.updateLastDisplayedTime();
                    boolean canExecute = false;
                    if (textFeedback.getExecuteActionsOn().equals("value update")) {
                        canExecute = true;
                    }else if(textFeedback.getExecuteActionsOn().equals("value change")){
                        if(!textFeedback.getPreviousText().equals(value)){
                            canExecute = true;
                        }
                    }
                    textFeedback.setPreviousText(value);
                    if (textFeedback.getExecutableCommands().size() > 0 && canExecute) {
                        InitApplication.buttonThreadOperations.startCommandListener(textFeedback);
                        // The started feedback is recorded in the shared panelTextFeedbacks
                        // collection held by StartApplicationLaunch.
                        StartApplicationLaunch.panelTextFeedbacks.add(textFeedback);
                    }
                }
            }
        }
    }

    /**
     * Follows the same matching, time check and action rule as updateTextFeedback, but a change
     * means that either the text or the bar value differs. For example, if the previous state was
     * ("50", 50) and the new one is ("50", 60), change mode runs the actions.
     */
    public void updateVolumeFeedback(Message inputMessage) {
        long ID = inputMessage.getData().getLong(FeedbackNotification.ID_KEY);
        String feedbackName = inputMessage.getData().getString(FeedbackNotification.NAME_KEY);
        String volumeFBText = inputMessage.getData().getString(FeedbackNotification.STRING_KEY);
        int value = inputMessage.getData().getInt(FeedbackNotification.VOLUME_BAR_VALUE_KEY);
        long time= inputMessage.getData().getLong(FeedbackNotification.TIME);

        for (FeedBackViewContainer volumeFeedBackViewContainer : pageManager.getVolumeFeedBackViews()) {
            if (volumeFeedBackViewContainer.getDeviceFeedbacksId().contains(ID) && volumeFeedBackViewContainer.getDeviceFeedbacksName().contains(feedbackName)) {
                volumeFeedBackViewContainer.updateVolumeFeedback(value, volumeFBText);
                VolumeFeedback volumeFeedback = (VolumeFeedback) volumeFeedBackViewContainer.getElement();
                if(time>volumeFeedback.getLastDisplayedTime()){
                    volumeFeedback.updateLastDisplayedTime();
                    boolean canExecute = false;
                    if (volumeFeedback.getExecuteActionsOn().equals("value update")) {
                        canExecute = true;
                    }else if(volumeFeedback.getExecuteActionsOn().equals("value change")){
                        if(!volumeFeedback.getPreviousText().equals(volumeFBText) || volumeFeedback.getPreviousValue()!=value){
                            canExecute = true;
                        }
                    }
                    // The previous text and value are stored even when no action runs, so the next
                    // change check compares against the latest message.
                    volumeFeedback.setPreviousText(volumeFBText);
                    volumeFeedback.setPreviousValue(value);
                    if (volumeFeedback.getExecutableCommands().size() > 0 && canExecute) {
                        InitApplication.buttonThreadOperations.startCommandListener(volumeFeedback);
                        StartApplicationLaunch.panelVolumeFeedbacks.add(volumeFeedback);
                    }
                }
            }
        }
    }

    /**
     * Sliders match when their feedback recipient's volume code has the same id and its name
     * contains the feedback name. The bar value is treated as a percentage and mapped onto the
     * seek bar's steps.
     */
    public void updateSliderFeedback(Message inputMessage) {
        long ID = inputMessage.getData().getLong(FeedbackNotification.ID_KEY);
        String feedbackName = inputMessage.getData().getString(FeedbackNotification.NAME_KEY);
        int value = inputMessage.getData().getInt(FeedbackNotification.VOLUME_BAR_VALUE_KEY);

        for (PageElementViewContainer sliderFeedBackViewContainer : pageManager.getSliderFeedBackViews()) {
            Slider slider = (Slider) sliderFeedBackViewContainer.getElement();
            FeedbackRecipient feedbackRecipient= slider.getFeedbackRecipient();
            VolumeFeedbackCode volumeFeedbackCode = feedbackRecipient != null ? feedbackRecipient.getVolumeFeedbackCode() : null;
            if (feedbackRecipient!=null && volumeFeedbackCode!=null && volumeFeedbackCode.getId() == ID && volumeFeedbackCode.getName().contains(feedbackName)) {
                CustomSeekBar seekBar = (CustomSeekBar)sliderFeedBackViewContainer.getView();
                // For example, with 11 steps and a value of 37 the position is round(10 * 37 /
                // 100) = round(3.7) = 4.
                int cValue= seekBar.getNumberOfSteps()-1;
                float temp = ((float)cValue*value)/100.0F;
                // A slider the user is touching is left alone, so incoming feedback does not move
                // it under the user's finger.
                if(!seekBar.isTouching){
                    seekBar.setProgress(Math.round(temp));
                }
            }
        }
    }

    /**
     * A hideable container is hidden once the current time in milliseconds passes its last
     * displayed time plus hideAfter. For example, with a last display at 10000 and hideAfter 5000,
     * it hides on the first HIDE message after 15000.
     */
    private void hideFeedbacks() {
        long currentTime= new Date().getTime();
        for (FeedBackViewContainer textFeedBackViewContainer : pageManager.getTextFeedBackViews()) {
            if(textFeedBackViewContainer.isHideable() && currentTime>(textFeedBackViewContainer.getLastDisplayedTime() + textFeedBackViewContainer.getHideAfter())){
                textFeedBackViewContainer.hideFeedback();
            }
        }
        for (FeedBackViewContainer volumeFeedBackViewContainer : pageManager.getVolumeFeedBackViews()) {
            if(volumeFeedBackViewContainer.isHideable() && currentTime>(volumeFeedBackViewContainer.getLastDisplayedTime() + volumeFeedBackViewContainer.getHideAfter())){
                volumeFeedBackViewContainer.hideFeedback();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateGatewayImage(int inputID) {
        if(menu!=null){
            MenuItem menuItem=  menu.findItem(R.id.action_gateway_status);
            menuItem.setVisible(true);
            switch (inputID) {
                case GatewayNotification.WHITE:
                    try {
                        // On platforms whose MenuItem lacks these methods, the call throws
                        // NoSuchMethodError, which is ignored; the icon below is still set.
                        menuItem.collapseActionView();
                        menuItem.setActionView(null);
                    } catch (NoSuchMethodError ignored) {} // intentionally empty

                    menuItem.setIcon(R.drawable.status_gateway_white);
                    displayGatewayStatus(R.drawable.status_gateway_white);
                    break;
                case GatewayNotification.YELLOW:
                    try {
                        menuItem.collapseActionView();
                        menuItem.setActionView(null);
                    } catch (NoSuchMethodError ignored){} // intentionally empty

                    menuItem.setIcon(R.drawable.status_gateway_yellow);
                    displayGatewayStatus(R.drawable.status_gateway_yellow);
                    break;
                case GatewayNotification.GREEN:
                    try {
                        menuItem.collapseActionView();
                        menuItem.setActionView(null);
                    } catch (NoSuchMethodError ignored){} // intentionally empty

                    menuItem.setIcon(R.drawable.status_gateway_green);
                    displayGatewayStatus(R.drawable.status_gateway_green);
                    break;
                case GatewayNotification.RED:
                    try {
                        menuItem.collapseActionView();
                        menuItem.setActionView(null);
                    } catch (NoSuchMethodError ignored) {} // intentionally empty

                    menuItem.setIcon(R.drawable.status_gateway_red);
                    displayGatewayStatus(R.drawable.status_gateway_red);
                    break;
                case GatewayNotification.RESET:
                    try {
                        // The icon is cleared so that only the progress layout shows; where action
                        // views are missing, a static loader icon is used instead.
                        menuItem.setIcon(null);
                        menuItem.setActionView(R.layout.progressbar);
                        menuItem.expandActionView();
                    } catch (NoSuchMethodError e) {
                        menuItem.setIcon(R.drawable.loader_1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // In full-screen mode the progress bar takes the status image's place, and
                    // displayGatewayStatus swaps them back when a colour result arrives.
                    if(SettingsPage.FULL_SCREEN_MODE){
                        gatewayStatusImage.setVisibility(View.GONE);
                        gatewayStatusProgressBar.setVisibility(View.VISIBLE);
                    }
                    GlobalApplication.executorService.execute(new Runnable() {
                        @Override public void run() {

                            // Reconnects off the handler thread and reports the result as a GATEWAY message.
                            sendMessage(obtainMessage(GATEWAY, pageManager.checkGatewayConnections(), 0));

                        }
                    });

                    break;
                case GatewayNotification.CHECK:
                    // This handler is registered for GatewayIconUpdateEvent, so its own
                    // updateGatewayIcon is among the receivers and posts the current status
                    // without reconnecting.
                    GlobalApplication.executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.get().fire(new GatewayIconUpdateEvent());
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Sets the status image in every mode and hides the progress bar that the RESET branch may
     * have shown.
     */
    private void displayGatewayStatus(int gatewayStatusImageRes) {
        gatewayStatusImage.setImageResource(gatewayStatusImageRes);
        gatewayStatusImage.setVisibility(View.VISIBLE);
        gatewayStatusProgressBar.setVisibility(View.GONE);
    }

    /**
     * arg1 values for GATEWAY messages; the results of the pageManager gateway checks are passed
     * straight through as these codes.
     */
    public static class GatewayNotification{
        public static final int WHITE = 0x1;
        public static final int YELLOW = 0x2;
        public static final int GREEN = 0x4;
        public static final int RED = 0x8;
        public static final int DO_NOT_UPDATE = 0x1000;
        public static final int CHECK = 0x2000;
        public static final int RESET = 0x8000;
    }

    /**
     * TEXT, VOLUME and HIDE are the arg1 values of FEEDBACK messages; the string constants are
     * Bundle keys for the payload.
     */
    public static class FeedbackNotification {
        public static final int TEXT = 0x1;
        public static final int VOLUME = 0x2;
        public static final int HIDE = 0x3;
        public static final String ID_KEY = "ID";
        public static final String NAME_KEY = "feedbackName";
        public static final String STRING_KEY = "text";
        public static final String VALUE_KEY = "value";
        public static final String VOLUME_BAR_VALUE_KEY = "seekbarValue";
        public static final String TIME="time";
    }

    /**
     * Bundle keys for SET_VARIABLE messages.
     */
    public static class SetVariableNotification{
        public static final String VARIABLE_NAME_KEY = "variableName";
        public static final String VARIABLE_VALUE_KEY = "variableValue";
        public static final String VARIABLE_EVALUATE_AS_KEY = "evaluateAs";
        public static final String UPDATE_PAGES= "updatePages";
        public static final String CONNECT_GATEWAY= "connectGateway";
    }

    /**
     * SHOW and HIDE are arg1 values of MESSAGE messages; the two keys name the title and the text
     * in the Bundle.
     */
    public static class MessageNotification{
        public static final int HIDE = 0x1;
        public static final int SHOW = 0x0;
        public static final String TITLE_KEY = "text";
        public static final String TEXT_KEY = "seekbarValue";
    }

    public static class ToastNotification {
        public static final String TEXT_KEY = "text";
    }

    public static class WakeOnLanNotification {
        public static final String MAC_ADDRESS = "macAddress";
    }

    public static class MediaControlNotification {
        public static final String MEDIA_PLAYER_NAME = "mediaPlayerName";
        public static final String MEDIA_ACTION = "mediaAction";
    }

    public static class LinkActionNotification {
        public static final String LINK_ACTION_PANEL_NAME = "panelName";
        public static final String LINK_ACTION_PAGE_TYPE = "pageType";
        public static final String LINK_ACTION_PAGE_NUMBER = "pageNumber";
    }

    public static class LaunchActionNotification {
        public static final String LAUNCH_ACTION_OPTION = "option";
        public static final String LAUNCH_ACTION_URL_SCHEME = "urlScheme";
    }
    public static class NavigationActionNotification {
        public static final String NAVIGATION_ACTION_OPTION = "option";
    }
    /**
     * getUUID, getHost and getPort each return null; they are overrides from the implemented bus
     * handler interfaces.
     */
    @Override
    public UUID getUUID() {
        return null;
    }

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public Integer getPort() {
        return null;
    }

    @Override
    public void onSendStatus(SendStatusEvent event) {
        SendStatus status = event.getStatus();
        int statusIcon = status == SendStatus.SUCCESS ? R.drawable.send_data_success : R.drawable.send_data_failed;
        commandStatusImage.post(new SendStatusIconRunnable(this, statusIcon));
    }

    @Override
    public void updateGatewayIcon(GatewayIconUpdateEvent event) {
        sendMessage(obtainMessage(GATEWAY, pageManager.checkGatewayConnectionsWithoutReConnect(), 0, null));
    }

    @Override
    public void onMinionServerChange(MinionServerChangeEvent event) {
        sendMessage(obtainMessage(GATEWAY, pageManager.checkGatewayConnections(), 0));
        updateGatewayIcon(null);
    }

}
