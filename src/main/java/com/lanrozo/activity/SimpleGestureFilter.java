/*
 * Turns the activity's raw touch stream into panel actions: button presses, link and navigation
 * jumps, page flips and the swipe, tap and double-tap gestures a panel defines. onTouchEvent
 * hit-tests the touched page element into the static fields object and view, then feeds the event
 * to an internal GestureDetector, which calls back into onFling, onDoubleTap, onDoubleTapEvent,
 * onLongPress and onSingleTapConfirmed. Afterwards onTouchEvent starts or stops commands for the
 * element and toggles the action bar. It also times a second finger so two-finger taps can be told
 * apart. The public static flags are state read and reset here on every event. setPanel must run
 * first, because gesture lookups rely on gestureList lining up index for index with the panel's
 * gesture list.
 */
package com.lanrozo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.Button;
import com.lanrozo.data.panel.Drawer;
import com.lanrozo.data.panel.Gesture;
import com.lanrozo.data.panel.Gestures;
import com.lanrozo.data.panel.ImageElement;
import com.lanrozo.data.panel.Label;
import com.lanrozo.data.panel.LaunchElement;
import com.lanrozo.data.panel.Link;
import com.lanrozo.data.panel.NavigationElement;
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.PushRelease;
import com.lanrozo.data.panel.Repeat;
import com.lanrozo.paging.PageManager;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.PinDialog;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.PageElementViewContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Detect various gestures: Swipes - left, right, up, down Double tap
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {
	/**
	 * Clears panel information when another panel is opened, and re-activates feedbacks after
	 * pages are added to the flipper.
	 */
	private PageManager pageManager;
	private static final String LOG_TAG = "SIMPLE_GESTURE_FILTER"; // logging
	/**
	 * These three swipe limits are kept only for the getters and setters below; onFling tests the
	 * fixed SWIPE_* constants instead.
	 */
	private int swipe_Min_Distance = 100;
	private int swipe_Max_Distance = 350;
	private int swipe_Min_Velocity = 100;
	/**
	 * onTouchEvent acts only on MODE_DYNAMIC, where it rewrites fake and consumed actions on the
	 * event before it travels on.
	 */
	private int mode = MODE_DYNAMIC;
	/**
	 * Set by setPanel; gestureList index i names the gesture at index i of this list.
	 */
	private Gestures gestures;
	/**
	 * Set by onFling and cleared on the next down or release, so a release that ends a fling runs
	 * no button command.
	 */
	private boolean flingSucceded = false;
	private static Vibrator vibrator;
	/**
	 * isDrawerTouched and isModuleTouched are cleared at the end of every onTouchEvent, so they
	 * only block the action-bar toggle and flings for the current event.
	 */
	public static boolean isDrawerTouched = false;
	public static boolean isModuleTouched = false;
	public static boolean isDrawerTouchedGestureCheck = false;
	/**
	 * While running is false or drawering is true, onTouchEvent ignores events completely,
	 * including the gesture detector.
	 */
	public static boolean running = true;
	public static boolean stillWorking = false;
	public static boolean eventLost = false;
	/**
	 * The page element under the finger. It is set by the pointer hit test and cleared after a
	 * release that ran or stopped its command. Every command dispatch in this class acts on it.
	 */
	public static Object object;
	public static View view;
	/**
	 * Set when a release or press has already run a button command; onSingleTapConfirmed then
	 * swallows the matching tap and clears it.
	 */
	public static boolean singleButtonPress = false;
	public static boolean drawering = false;
	/**
	 * Reset to false before the detector runs on each event. Callbacks and button handling set it
	 * again, and while it is true the tap-driven action-bar toggle is skipped.
	 */
	public static boolean isSomethingTouched = false;
	/**
	 * True once a detector callback has claimed the touch; release handling then stops commands
	 * instead of firing one.
	 */
	private boolean gestureRecogonized = false;
	public static final int MODE_TRANSPARENT = 0;

	public static final int MODE_SOLID = 1;
	public static final int MODE_DYNAMIC = 2;
	/**
	 * Marker action codes written into events. onDoubleTap writes ACTION_FAKE_DOUBLE_TAP, and in
	 * MODE_DYNAMIC onTouchEvent turns the markers back into ACTION_UP and ACTION_DOWN.
	 */
	private static final int ACTION_FAKE = -13;

	/**
	 * Fling limits in pixels and pixels per second. A horizontal swipe needs more than 70 px of
	 * travel, more than 100 px/s and less than 250 px of vertical drift.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 70;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	private static final int ACTION_FAKE_DOUBLE_TAP = -14;

	/**
	 * The detector gets this object as its listener, so every event passed to
	 * detector.onTouchEvent can call back into this class on the same call. The handler runs on
	 * the looper of the constructing thread. Its only message is the 300 ms two-finger tap timer,
	 * and when that fires without a second tap the pending tap is reported as a single tap.
	 * onSingleTapConfirmed never reads its argument, so passing null is accepted.
	 */
	public SimpleGestureFilter(final StartApplicationLaunch context, PageManager pageManager) {
		this.pageManager = pageManager;
		this.context = context;
		this.detector = new GestureDetector(context, this);
		gestureList = new ArrayList<String>();
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		twoFingerSingleTapHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				twoFingerSingleTap = false;
				onSingleTapConfirmed(null);
				return true;
			}
		});
	}

	/**
	 * Start time and copied event for the second finger's down, and end time and event for its
	 * lift; their difference drives the two-finger tap test.
	 */
	long firstTimeTwoFingers, secondTimeTwoFingers;
	MotionEvent firstEventTwoFingers, secondEventTwoFingers;
	/**
	 * Positions of pointer index 1 at its down and lift. onFling also checks these, so two-finger
	 * swipes require both fingers to move.
	 */
	float secondFingerXStartPos, secondFingerXEndPos, secondFingerYStartPos,
			secondFingerYEndPos;
	/**
	 * secondFingerStarted is true between the second pointer's down and up. twofingerGesture is
	 * set on that lift and consumed by onFling, onDoubleTapEvent or onSingleTapConfirmed.
	 * twoFingerSingleTap marks one two-finger tap waiting on the timer.
	 */
	boolean secondFingerStarted = false, twofingerGesture = false,
			twoFingerSingleTap = false;
	int previousEvent;
	/**
	 * Holds one entry per panel gesture, in the same order, with "" for a gesture that has no
	 * commands or no name. Name lookups therefore only find runnable gestures, and indexOf maps
	 * straight back into gestures.getGesture(). With duplicate names, indexOf finds the first.
	 */
	private ArrayList<String> gestureList;
	private Handler twoFingerSingleTapHandler;
	StartApplicationLaunch context;

	/**
	 * Example: gestures A (with commands), B (no commands) and C give ["A", "", "C"]; a match on
	 * "C" has indexOf 2 and so runs gesture C. The list is cleared first, so switching panels
	 * leaves no stale names.
	 */
	public void setPanel(Panel panel) {
		gestures = panel.getGestures();
		gestureList.clear();

		for (int i = 0; i < gestures.getGesture().size(); i++) {
			Gesture gesture = (Gesture) gestures.getGesture().get(i);
			if (gesture.getExecutableCommands() != null
					&& gesture.getExecutableCommands().size() > 0
					&& gesture.getName() != null)
				gestureList.add(gesture.getName());
			else
				gestureList.add("");
		}
	}

	/**
	 * Sets the mode.
	 * 
	 * @param m
	 *            the new mode
	 */
	public void setMode(int m) {
		this.mode = m;
	}

	/**
	 * Gets the mode.
	 * 
	 * @return the mode
	 */
	public int getMode() {
		return this.mode;
	}

	/**
	 * Sets the swipe max distance.
	 * 
	 * @param distance
	 *            the new swipe max distance
	 */
	public void setSwipeMaxDistance(int distance) {
		this.swipe_Max_Distance = distance;
	}

	/**
	 * Sets the swipe min distance.
	 * 
	 * @param distance
	 *            the new swipe min distance
	 */
	public void setSwipeMinDistance(int distance) {
		this.swipe_Min_Distance = distance;
	}

	/**
	 * Sets the swipe min velocity.
	 * 
	 * @param distance
	 *            the new swipe min velocity
	 */
	public void setSwipeMinVelocity(int distance) {
		this.swipe_Min_Velocity = distance;
	}

	/**
	 * Gets the swipe max distance.
	 * 
	 * @return the swipe max distance
	 */
	public int getSwipeMaxDistance() {
		return swipe_Max_Distance;
	}

	/**
	 * Gets the swipe min distance.
	 * 
	 * @return the swipe min distance
	 */
	public int getSwipeMinDistance() {
		return this.swipe_Min_Distance;
	}

	/**
	 * Gets the swipe min velocity.
	 * 
	 * @return the swipe min velocity
	 */
	public int getSwipeMinVelocity() {
		return this.swipe_Min_Velocity;
	}

	private GestureDetector detector;

	/**
	 * Runs the action for the current object. Sound and optional vibration come first, then the
	 * object's type picks the path: links navigate and may run commands, buttons and labels start
	 * commands, navigation images open app screens, and launch elements fire intents.
	 */
	public void startCommandProcessing() {
		String linkedPanelId = null;
		Log.v(LOG_TAG, "Start Command Processing");
		isSomethingTouched = true;

		StartApplicationLaunch.playSoundOnTap();

		if (SettingsPage.VIBRATE)
			vibrator.vibrate(100);
		if (object instanceof Drawer) {
			System.out.println("Drawer detected!");
		}

		if (object instanceof Link) {
			Link object1 = (Link) object;

			// Only a link with a real panel name and a page number of 0 or more navigates. Its
			// commands run afterwards in either case.
			if (!object1.getPanelName().equalsIgnoreCase("none")
					&& object1.getPageNumber() >= 0) {
				try {
					// A lookup failure is printed and leaves linkedPanelId null, which skips
					// navigation but still reaches the command check below.
					linkedPanelId = InitApplication.getPanelId(object1
							.getPanelName());
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				if (StartApplicationLaunch.panelId != null
						&& linkedPanelId != null) {
					// A different panel is opened, after a PIN if it is locked. The same panel
					// just jumps to the link's page.
					if (!StartApplicationLaunch.panelId
							.equalsIgnoreCase(linkedPanelId)) {
						final String finalPanelId = linkedPanelId;
						Panel panel = GlobalApplication
								.getPanel(Long.parseLong(linkedPanelId));
						// The panel is not stored locally yet, so the user sees a message and the
						// sync screen is started, with the settings screen recorded as where sync
						// was called from.
						if (panel == null)// panel is not downloaded yet
						{
							String message = ResourceStrings
									.getNoPanelAvailableMsg();
							Toast.makeText(context, message, Toast.LENGTH_LONG)
									.show();
							context.prepareStopPageEntrance(StartApplicationLaunch.pageNumber);
							Synchronize.pageCalledFrom = ResourceStrings
									.getApplicationOptionMenuOptionSettingsText();

							Utility.startNewActivity(
									context,
									ResourceStrings
											.getApplicationOptionMenuOptionSyncronizeText());
						} else {
							// A non-empty lock code defers openPanel until PinDialog reports a
							// matching PIN; with no code the panel opens at once.
							final String finalPanelLockCode = panel.getLockCode();
							if ((finalPanelLockCode != null)
									&& (!finalPanelLockCode.equals(""))) {
								final PinDialog pinDialog = new PinDialog(context,
										finalPanelLockCode);
								pinDialog.show();
								pinDialog.setHandlerListener(new PinDialog.Handler() {

									@Override
									public void onPinMatched() {
										openPanel(finalPanelId, object1);
									}
								});
							} else {
								openPanel(linkedPanelId, object1);
							}
						}
					} else {
						// Loads the target page and its neighbours into the flipper before
						// switching. Going back from page 5 to 2 loads 1, 2, 3 in that order;
						// going forward loads 3, 2, 1. Each insertion position comes from
						// findFlipperNewPageIndex relative to the current page.
						if (object1.getPageNumber() >= 0
								&& StartApplicationLaunch.pageNumber != object1
										.getPageNumber()) {
							if (StartApplicationLaunch.pageNumber > object1
									.getPageNumber()) {
								loadFlipperPage(StartApplicationLaunch.pageNumber,
										object1.getPageNumber() - 1);
								loadFlipperPage(StartApplicationLaunch.pageNumber,
										object1.getPageNumber());
								loadFlipperPage(StartApplicationLaunch.pageNumber,
										object1.getPageNumber() + 1);
							} else {
								loadFlipperPage(StartApplicationLaunch.pageNumber,
										object1.getPageNumber() + 1);
								loadFlipperPage(StartApplicationLaunch.pageNumber,
										object1.getPageNumber());
								loadFlipperPage(StartApplicationLaunch.pageNumber,
										object1.getPageNumber() - 1);
							}
							context.changePageNumber(object1.getPageNumber());
						}
					}
				}
			}

			// Link commands run whether or not navigation happened; a link with no commands ends
			// here.
			if ((object1.getExecutableCommands() == null)
					|| (object1.getExecutableCommands().size() == 0))
				return;
			else
				InitApplication.buttonThreadOperations
						.startCommandListener(object);
		}

		else if (object instanceof Button || object instanceof Label) {
			// The command listener keeps running until stopCommandProcessing is called for the
			// same object on release.
			InitApplication.buttonThreadOperations.startCommandListener(object);

		} else if (object instanceof NavigationElement) {
			// The current page's entrance is stopped before leaving. The image's name picks the
			// target: Back defers to the activity's back handling, while Sync, Panels and Gateways
			// name a screen to start.
			context.prepareStopPageEntrance(StartApplicationLaunch.pageNumber);
			String source = ((ImageElement) object).getName(); // get the source
																// name of the
																// image
			String activityToBeStarted = null;

			if (source.equalsIgnoreCase("Back")) {
				context.onBackPressed();
				return;
			} else if (source.equalsIgnoreCase("Sync")) {
				Synchronize.pageCalledFrom = ResourceStrings
						.getApplicationOptionMenuOptionSettingsText();
				activityToBeStarted = ResourceStrings
						.getApplicationOptionMenuOptionSyncronizeText();
			} else if (source.equalsIgnoreCase("Panels")) {
				activityToBeStarted = ResourceStrings
						.getApplicationOptionMenuOptionPanelText();
			} else if (source.equalsIgnoreCase("Gateways")) {
				activityToBeStarted = ResourceStrings
						.getApplicationOptionMenuOptionGatewayText();
			}

			// When parental lock is on and a PIN is set, the screen starts only from the PIN
			// dialog's match callback. The return below keeps the direct start from also running.
			Settings settings = ((Settings) GlobalApplication.dataManager
					.getDataObjectModelById(null, Settings.class,
							"settings.xml"));

			if (activityToBeStarted != null && settings != null
					&& settings.isParentalLock()) {
				String setPin = settings.getPin();
				if (setPin != null) {
					final PinDialog pinDialog = new PinDialog(context, setPin);
					pinDialog.show();
					final String finalActivityToBeStarted = activityToBeStarted;
					pinDialog.setHandlerListener(new PinDialog.Handler() {

						@Override
						public void onPinMatched() {
							Utility.startNewActivity(context,
									finalActivityToBeStarted);
						}
					});

					return;
				}
			}

			Utility.startNewActivity(context, activityToBeStarted);
		} else if (object instanceof LaunchElement) {
			Intent intent = null;
			if (((LaunchElement) object).getUrlScheme().startsWith("mailto:")) {
				intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse(((LaunchElement) object)
						.getUrlScheme()));
			} else if (((LaunchElement) object).getUrlScheme()
					.startsWith("http")) {
				intent = new Intent(Intent.ACTION_VIEW);
				String url = ((LaunchElement) object).getUrlScheme();
				if (!url.startsWith("http://") && !url.startsWith("https://"))
					url = "http://" + url;

				intent.setData(Uri.parse(url));
			}

			else {
				intent = context.getPackageManager()
						.getLaunchIntentForPackage(
								((LaunchElement) object).getUrlScheme());
				if (intent == null) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ ((LaunchElement) object).getUrlScheme()));
				}
			}

			if (intent != null) {
				context.prepareStopPageEntrance(StartApplicationLaunch.pageNumber);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Switches the activity to another panel. The current page number is pushed onto linkedPages,
	 * the new panel id is set and the old panel information is cleared. When the link names a page
	 * (0 or more), navigation flags are set and the activity refills with that page and switches
	 * to it. With a negative page only the panel switch and clearing happen here.
	 */
	final void openPanel(String panelId, Link link) {
		context.prepareStopPageEntrance(StartApplicationLaunch.pageNumber);
		context.stopHomeEntrances();
		if (StartApplicationLaunch.linkedPages != null)
			StartApplicationLaunch.linkedPages
					.add(StartApplicationLaunch.pageNumber);

		StartApplicationLaunch.panelId = panelId;
		pageManager.clearPanelInformation();

		if (link.getPageNumber() >= 0) {
			StartApplicationLaunch.pageAccessedViaBackPressorLink = true;
			StartApplicationLaunch.backorLinkTraversedPageNumber = link
					.getPageNumber();
		}

		if (link.getPageNumber() >= 0) {
			StartApplicationLaunch.orientationChanged = false;
			StartApplicationLaunch.pageNumber = 0;
			StartApplicationLaunch.isCalledFromBackPressOrLink = true;

			if (StartApplicationLaunch.pageAccessedViaBackPressorLink) {
				context.fillData(StartApplicationLaunch.backorLinkTraversedPageNumber);
				context.changePageNumber(StartApplicationLaunch.backorLinkTraversedPageNumber);
				// The back-or-link flag is cleared again when no linked pages were recorded.
				if (StartApplicationLaunch.linkedPages == null
						|| StartApplicationLaunch.linkedPages.size() == 0)
					StartApplicationLaunch.pageAccessedViaBackPressorLink = false;
			} else {
				context.fillData(-1);
			}
			pageManager.activateFeedbacks();
			StartApplicationLaunch.isLandscapePagesPresent = false;
			StartApplicationLaunch.isPotraitPagesPresent = false;
		}
	}

	/**
	 * Stops the command listener started for the same object by startCommandProcessing.
	 */
	public void stopCommandProcessing() {

		InitApplication.buttonThreadOperations.stopCommandListener(object);

	}

	/**
	 * Maps a masked action to a log label; any other action, such as a hover, gives "".
	 */
	public static String actionToString(int action) {
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			return "Down";
		case MotionEvent.ACTION_MOVE:
			return "Move";
		case MotionEvent.ACTION_POINTER_DOWN:
			return "Pointer Down";
		case MotionEvent.ACTION_UP:
			return "Up";

		case MotionEvent.ACTION_POINTER_UP:
			return "Pointer Up";

		case MotionEvent.ACTION_OUTSIDE:
			return "Outside";

		case MotionEvent.ACTION_CANCEL:
			return "Cancel";
		}
		return "";
	}

	/**
	 * Always pass onTouch events to a GestureDetector.
	 * 
	 * @param event
	 *            the event
	 */
	public void onTouchEvent(MotionEvent event) {

		// While disabled or while a drawer animates, events are dropped before the detector sees
		// them, so no gesture state changes.
		if (!running || drawering)
			return;
		// For multi-pointer events the coordinates are those of the pointer that changed, taken
		// relative to the view. Otherwise raw screen coordinates are used. Release tests and the
		// pointer hit test below compare these against element rects.
		int actionPriority = MotionEventCompat.getActionMasked(event);
		int actionIndexmulti = MotionEventCompat.getActionIndex(event);
		int newX, newY;

		if ((actionIndexmulti < event.getPointerCount())
				&& (event.getPointerCount() > 1)) {
			newX = (int) MotionEventCompat.getX(event, actionIndexmulti);
			newY = (int) MotionEventCompat.getY(event, actionIndexmulti);
		} else {
			newX = (int) event.getRawX();
			newY = (int) event.getRawY();
		}

		// On each down, element rects are refreshed from the current on-screen layout, so hit
		// tests use present positions. This happens only while the current object is already a
		// page element.
		if (object instanceof PageElement) {
			if (actionPriority == MotionEvent.ACTION_DOWN
					|| actionPriority == MotionEvent.ACTION_POINTER_DOWN) {
				for (PageElementViewContainer viewContainer : StartApplicationLaunch.panelElementViewContainer) {
					updateVisibleElementPosition(viewContainer.getView(),
							(PageElement) viewContainer.getElement());
				}
			}
		}
		// Hit test for pointer down and up: the first shown element whose rect contains the point
		// becomes object and view. With overlapping elements, the one earlier in
		// panelElementViewContainer wins.
		if (actionPriority == MotionEvent.ACTION_POINTER_DOWN
				|| actionPriority == MotionEvent.ACTION_POINTER_UP) {
			for (PageElementViewContainer viewContainer : StartApplicationLaunch.panelElementViewContainer) {
				PageElement element = (PageElement) viewContainer.getElement();
				View myView = viewContainer.getView();

				if (myView != null && myView.isShown() && element != null) {
					Rect rect = element.getElementRect();
					if (rect != null) {
						if (rect.contains(newX, newY)) {
							view = myView;
							object = element;
							break;
						}
					}
				}
			}
		}

		// Get the action that was done on this touch event
		String actionString = "";

		if (actionPriority != MotionEvent.ACTION_MOVE) {
			if (object instanceof PageElement) {
				actionString = actionToString(actionPriority);
				Log.v(LOG_TAG,
						((PageElement) object).getName() + " = " + actionString);
			}

		}

		// Cleared before the detector so that only callbacks and handling for this event can set
		// it again.
		isSomethingTouched = false;

		// The detector may call onFling, onDoubleTap or onDoubleTapEvent during this call. Taps
		// and long presses are confirmed later through its own delayed messages.
		boolean result = detector.onTouchEvent(event);

		// Push-release and repeat buttons run while held. A down on an element already reported as
		// pressed, with no fling, starts commands. Up, pointer up or cancel stops them and clears
		// object.
		if (object instanceof Button) {
			if ((PushRelease.class.isInstance(object) && ((PushRelease) object)
					.isPushRelease())
					|| (Repeat.class.isInstance(object) && ((Repeat) object)
							.isRepeatable())) {
				if (actionPriority == MotionEvent.ACTION_UP
						|| actionPriority == MotionEvent.ACTION_POINTER_UP
						|| actionPriority == MotionEvent.ACTION_CANCEL) {
					gestureRecogonized = false;
					flingSucceded = false;
					isSomethingTouched = true;
					if (object instanceof PageElement) {
						((PageElement) object).setElementPressed(false);
					}

					stopCommandProcessing();
					object = null;
				} else if (actionPriority == MotionEvent.ACTION_DOWN
						|| actionPriority == MotionEvent.ACTION_POINTER_DOWN) {

					if ((object instanceof PageElement)) {
						if (((PageElement) object).isElementPressed()
								&& !flingSucceded) {
							singleButtonPress = true;
							startCommandProcessing();
							isSomethingTouched = true;
							((PageElement) object).setElementPressed(true);
						}
					}
				}
			} else {
				// Other buttons fire once on release. A down resets all press and gesture state
				// for the new touch.
				if (actionPriority == MotionEvent.ACTION_DOWN
						|| actionPriority == MotionEvent.ACTION_POINTER_DOWN) {
					gestureRecogonized = false;
					if (object instanceof PageElement) {
						((PageElement) object).setElementPressed(false);
					}
					flingSucceded = false;
					singleButtonPress = false;
				}

				if (actionPriority == MotionEvent.ACTION_UP
						|| actionPriority == MotionEvent.ACTION_POINTER_UP) {
					// A fling ended this touch, so the release only clears state and runs no
					// command.
					if (gestureRecogonized && flingSucceded) {
						gestureRecogonized = false;
						if (object instanceof PageElement) {
							((PageElement) object).setElementPressed(false);
						}
						flingSucceded = false;
						isSomethingTouched = true;

					} else if (gestureRecogonized
							&& (object instanceof PageElement)) {
						if (((PageElement) object).isElementPressed()) {
							stopCommandProcessing();
							gestureRecogonized = false;
							if (object instanceof PageElement) {
								((PageElement) object).setElementPressed(false);
							}
							isSomethingTouched = true;
							object = null;
						}
					} else if (!gestureRecogonized
							&& (object instanceof PageElement)) {
						if (((PageElement) object).isElementPressed()) {
							boolean isInsideButton = true;
							if (view != null && object != null) {
								Rect rect = ((PageElement) object)
										.getElementRect();
								if (rect != null && !rect.contains(newX, newY)) {
									isInsideButton = false;
								}
							}

							singleButtonPress = true;
							isSomethingTouched = true;

							if (isInsideButton) {
								startCommandProcessing();
								if (object instanceof PageElement) {
									((PageElement) object)
											.setElementPressed(false);
								}
								stopCommandProcessing();
								object = null;
							}
						}
					}

				}
			}
		} else {
			boolean isInsideButton = true;
			if (actionPriority == MotionEvent.ACTION_DOWN
					|| actionPriority == MotionEvent.ACTION_POINTER_DOWN) {
				gestureRecogonized = false;
				if (object instanceof PageElement) {
					((PageElement) object).setElementPressed(false);
				}
				flingSucceded = false;
				singleButtonPress = false;
			}

			if (actionPriority == MotionEvent.ACTION_UP
					|| actionPriority == MotionEvent.ACTION_POINTER_UP) {
				if (gestureRecogonized && flingSucceded) {
					gestureRecogonized = false;
					if (object instanceof PageElement) {
						((PageElement) object).setElementPressed(false);
					}
					flingSucceded = false;
					isSomethingTouched = true;

				} else if (gestureRecogonized
						&& (object instanceof PageElement)) {
					if (((PageElement) object).isElementPressed()) {
						stopCommandProcessing();
						gestureRecogonized = false;
						if (object instanceof PageElement) {
							((PageElement) object).setElementPressed(false);
						}
						isSomethingTouched = true;
						object = null;
					}
				} else if (!gestureRecogonized
						&& (object instanceof PageElement)) {
					if (((PageElement) object).isElementPressed()) {
						isInsideButton = true;
						if (view != null && object != null) {
							Rect rect = ((PageElement) object).getElementRect();
							if (rect != null && !rect.contains(newX, newY)) {
								isInsideButton = false;
							}
						}
						singleButtonPress = true;
						isSomethingTouched = true;

						if (isInsideButton) {
							startCommandProcessing();
							if (object instanceof PageElement) {
								((PageElement) object).setElementPressed(false);
							}
							stopCommandProcessing();
							object = null;
						}
					}
				}

			}

		}

		// In normal mode, an unconsumed ACTION_UP toggles the action bar. It must land below twice
		// the action bar height (height 56 means y above 112), with nothing touched and no
		// one-finger single or double tap gesture on an enabled page that the tap could belong to.
		if (!SettingsPage.FULL_SCREEN_MODE && !SettingsPage.PIN_NAVIGATOR
				&& !SettingsPage.ACTIONBAR_SHOWHIDE_LONGTAP) {
			if (!result
					&& event.getY() > StartApplicationLaunch.actionBarHeight * 2
					&& actionPriority == MotionEvent.ACTION_UP
					&& (!isPageGestureEnabled() || (isPageGestureEnabled()
							&& !gestureList
									.contains(ResourceStrings
											.getGestureSingleTapOneFinger()) && !gestureList
								.contains(ResourceStrings
										.getGestureDoubleTapOneFinger())))
					&& !isSomethingTouched && !isDrawerTouched
					&& !isModuleTouched) {
				showHideActionBar();
			}
		} else if (SettingsPage.FULL_SCREEN_MODE
				&& actionPriority == MotionEvent.ACTION_DOWN
				&& context.getSupportActionBar().isShowing() && !result
				&& event.getY() > StartApplicationLaunch.actionBarHeight * 2
				&& (!isPageGestureEnabled() || (isPageGestureEnabled()
						&& !gestureList
								.contains(ResourceStrings
										.getGestureSingleTapOneFinger()) && !gestureList
							.contains(ResourceStrings
									.getGestureDoubleTapOneFinger())))
				&& !isSomethingTouched && !isDrawerTouched && !isModuleTouched) {
			context.getSupportActionBar().hide();
			StartApplicationLaunch.isActionBarShowing = false;
		}
		isDrawerTouched = false;
		isModuleTouched = false;

		// MotionEvent.obtain copies the event, because the system reuses the original once
		// dispatch returns.
		if (actionPriority == MotionEvent.ACTION_POINTER_DOWN
				&& !secondFingerStarted) {
			secondFingerStarted = true;
			secondFingerXStartPos = event.getX(1);
			secondFingerYStartPos = event.getY(1);
			firstTimeTwoFingers = (new Date()).getTime();
			firstEventTwoFingers = MotionEvent.obtain(event);
		}

		if (actionPriority == MotionEvent.ACTION_POINTER_UP
				&& secondFingerStarted) {
			twofingerGesture = true;
			secondFingerStarted = false;
			secondFingerXEndPos = event.getX(1);
			secondFingerYEndPos = event.getY(1);
			secondTimeTwoFingers = (new Date()).getTime();
			secondEventTwoFingers = event;
			// The millisecond difference becomes seconds. The rates below are pixels per second of
			// pointer index 1 between its down and lift.
			float timeDifference = Float.valueOf(secondTimeTwoFingers
					- firstTimeTwoFingers) / 1000;
			float xPassed = (secondFingerXEndPos - secondFingerXStartPos)
					/ timeDifference;
			float yPassed = (secondFingerYEndPos - secondFingerYStartPos)
					/ timeDifference;

			// A two-finger tap means the second finger lifted within 0.5 s, with a movement rate
			// below 1 px per second in either direction on both axes. Example: 0.25 s and 0.2 px to the right
			// gives 0.8 px/s, which counts. The first tap arms a 300 ms timer. A second tap inside
			// that window cancels the timer and is handled as a double tap; otherwise the timer
			// reports a single tap.
			if ((timeDifference < .5) && (Math.abs(xPassed) < 1) && (Math.abs(yPassed) < 1)) {

				if (twoFingerSingleTap) {
					twoFingerSingleTap = false;
					twoFingerSingleTapHandler.removeMessages(0);
					onDoubleTapEvent(event);
				} else {
					twoFingerSingleTap = true;
					twoFingerSingleTapHandler.sendEmptyMessageDelayed(0, 300);
				}
			}
		}
		// The event is changed in place, so whatever dispatches it after this call sees the
		// restored actions. A consumed event is marked ACTION_CANCEL so later handlers drop the
		// touch.
		if (mode == MODE_DYNAMIC) {
			if (event.getAction() == ACTION_FAKE)
				event.setAction(MotionEvent.ACTION_UP);
			else if (event.getAction() == ACTION_FAKE_DOUBLE_TAP)
				event.setAction(MotionEvent.ACTION_DOWN);
			if (result) {
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
	}

	/**
	 * The rect is stored only when the view is shown and has a visible area; otherwise the element
	 * keeps its previous rect.
	 */
	private void updateVisibleElementPosition(View view, PageElement element) {
		Rect rect = new Rect();

		if (view != null && view.isShown() && view.getGlobalVisibleRect(rect)) {
			if (element != null)
				element.setElementRect(rect);
		}
	}

	/**
	 * The stored isActionBarShowing flag is updated on each toggle to mirror the bar's actual
	 * visibility.
	 */
	private void showHideActionBar() {
		if (GlobalApplication.ENABLE_ACTIONBAR && !SettingsPage.FULL_SCREEN_MODE)
			if (context.getSupportActionBar().isShowing()) {
				context.getSupportActionBar().hide();
				StartApplicationLaunch.isActionBarShowing = false;

			} else {
				context.getSupportActionBar().show();
				StartApplicationLaunch.isActionBarShowing = true;

			}

	}

	/**
	 * Resolves the current page for the orientation and returns false if the page number is beyond
	 * that page list. A fling on a module, or with no panel, is ignored.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Panel panel = StartApplicationLaunch.panel;
		int pNumber = StartApplicationLaunch.pageNumber;
		Page page = null;

		isSomethingTouched = true;

		if (isModuleTouched || panel == null)
			return false;

		Configuration config = context.getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (panel.getPortraitPages().getPage().size() <= pNumber)
				return false;
			page = ((Page) panel.getPortraitPages().getPage().get(pNumber));
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (panel.getLandscapePages().getPage().size() <= pNumber)
				return false;
			page = ((Page) panel.getLandscapePages().getPage().get(pNumber));
		}

		if (e1 == null || e2 == null)
			return false;
		// These flags make the release in onTouchEvent skip button commands, and the touched
		// element is unpressed.
		gestureRecogonized = true;

		flingSucceded = true;
		if (object instanceof PageElement) {
			((PageElement) object).setElementPressed(false);
		}
		// A two-finger swipe needs the primary pointer and the second finger to travel more than
		// 70 px the same way. Example: x 400 to 300, second finger 380 to 290 and velocityX -800
		// gives Two Finger Left. Vertically, "up" needs both fingers to rise; any other qualifying
		// vertical fling counts as down. This branch always returns false and clears
		// twofingerGesture.
		if (twofingerGesture) {
			if (isPageGestureEnabled()) {
				if (gestureList != null && gestureList.size() != 0) {
					if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
							&& ((secondFingerXStartPos - secondFingerXEndPos) > SWIPE_MIN_DISTANCE)
							&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
							&& (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH)
							&& gestureList
									.contains(ResourceStrings
											.getGestureSwipeLeftTwoFinger())) {
						Log.i("GESTURE", "Two Finger Left!");
						int index = gestureList.indexOf(ResourceStrings
								.getGestureSwipeLeftTwoFinger());
						InitApplication.buttonThreadOperations
								.startCommandListener(gestures.getGesture()
										.get(index));
					}

					else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
							&& ((secondFingerXEndPos - secondFingerXStartPos) > SWIPE_MIN_DISTANCE)
							&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
							&& (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH)
							&& gestureList
									.contains(ResourceStrings
											.getGestureSwipeRightTwoFinger())) {
						Log.i("GESTURE", "Two Finger Right!");
						int index = gestureList.indexOf(ResourceStrings
								.getGestureSwipeRightTwoFinger());
						InitApplication.buttonThreadOperations
								.startCommandListener(gestures.getGesture()
										.get(index));
					} else {
						if ((Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
								&& (Math.abs(e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE)) {
							if ((e1.getY() > e2.getY())
									&& (secondFingerYStartPos > secondFingerYEndPos)
									&& gestureList
											.contains(ResourceStrings
													.getGestureSwipeUpTwoFinger())) {
								Log.i("GESTURE", "Two Finger Up!");
								int index = gestureList
										.indexOf(ResourceStrings
												.getGestureSwipeUpTwoFinger());
								InitApplication.buttonThreadOperations
										.startCommandListener(gestures
												.getGesture().get(index));
							} else if (!((e1.getY() > e2.getY()) && (secondFingerYStartPos > secondFingerYEndPos))
									&& gestureList
									.contains(ResourceStrings
											.getGestureSwipeDownTwoFinger())) {
								Log.i("GESTURE", "Two Finger Down!");
								int index = gestureList
										.indexOf(ResourceStrings
												.getGestureSwipeDownTwoFinger());
								InitApplication.buttonThreadOperations
										.startCommandListener(gestures
												.getGesture().get(index));
							}
						}
					}
				}
			}

			twofingerGesture = false;
			return false;
		}

		// One-finger horizontal swipes flip pages when the flipper holds more than one child and
		// swipes are enabled. Only otherwise do they run the panel's swipe gesture, and then only
		// on pages with gestures enabled.
		int currentFlipperChildView = StartApplicationLaunch.pageNumber;
		int newFlipperChildView;

		if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
				&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
				&& (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH)) {

			if (context.flipper.getChildCount() > 1
					&& !panel.getSwipeDisabled()) {
				context.flipper
						.setInAnimation(StartApplicationLaunch.inFromRightAnimation());
				context.flipper
						.setOutAnimation(StartApplicationLaunch.outToLeftAnimation());

				// Advances only when not on the last page. From page 3 the current page becomes 4,
				// and page 5 (old number plus 2) is preloaded so the next page is ready.
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT
						&& StartApplicationLaunch.pageNumber < (StartApplicationLaunch.panel
								.getPortraitPages().getPage().size() - 1)
						|| config.orientation == Configuration.ORIENTATION_LANDSCAPE
						&& StartApplicationLaunch.pageNumber < (StartApplicationLaunch.panel
								.getLandscapePages().getPage().size() - 1)) {
					context.flipper.showNext();
					context.prepareStopPageEntrance(StartApplicationLaunch.pageNumber);

					StartApplicationLaunch.pageNumber = StartApplicationLaunch.pageNumber + 1;

					StartApplicationLaunch.removePageNumberTextViews();

					newFlipperChildView = currentFlipperChildView + 2;
					loadFlipperPage(currentFlipperChildView,
							newFlipperChildView);
					context.prepareStartPageEntrance(StartApplicationLaunch.pageNumber);
				}

				context.changeActionBarTitle();
			} else if (gestureList
					.contains(ResourceStrings.getGestureSwipeLeftOneFinger())
					&& page.getEnableGestures()) {
				int index = gestureList.indexOf(ResourceStrings
						.getGestureSwipeLeftOneFinger());
				InitApplication.buttonThreadOperations
						.startCommandListener(gestures.getGesture().get(index));

			}
		} else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
				&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
				&& (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH)) {

			if (context.flipper.getChildCount() > 1
					&& !panel.getSwipeDisabled()) {
				context.flipper
						.setInAnimation(StartApplicationLaunch.inFromLeftAnimation());
				context.flipper
						.setOutAnimation(StartApplicationLaunch.outToRightAnimation());

				if (StartApplicationLaunch.pageNumber > 0) {
					context.flipper.showPrevious();
					context.prepareStopPageEntrance(StartApplicationLaunch.pageNumber);

					StartApplicationLaunch.pageNumber = StartApplicationLaunch.pageNumber - 1;

					StartApplicationLaunch.removePageNumberTextViews();

					// Going back from page 3 makes page 2 current and preloads page 1, keeping one
					// page loaded on each side.
					newFlipperChildView = currentFlipperChildView - 2;
					loadFlipperPage(currentFlipperChildView,
							newFlipperChildView);
					context.prepareStartPageEntrance(StartApplicationLaunch.pageNumber);
				}

				context.changeActionBarTitle();
			} else if (gestureList
					.contains(ResourceStrings.getGestureSwipeRightOneFinger())
					&& page.getEnableGestures()) {
				int index = gestureList.indexOf(ResourceStrings
						.getGestureSwipeRightOneFinger());

				InitApplication.buttonThreadOperations
						.startCommandListener(gestures.getGesture().get(index));

			}
		} else if ((Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
				&& (Math.abs(e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE)) {
			if ((e1.getY() > e2.getY())
					&& gestureList
							.contains(ResourceStrings.getGestureSwipeUpOneFinger())
					&& page.getEnableGestures()) {
				int index = gestureList.indexOf(ResourceStrings
						.getGestureSwipeUpOneFinger());
				InitApplication.buttonThreadOperations
						.startCommandListener(gestures.getGesture().get(index));

			} else if ((e2.getY() > e1.getY())
					&& gestureList.contains(ResourceStrings
					.getGestureSwipeDownOneFinger())
					&& page.getEnableGestures()) {

				int index = gestureList.indexOf(ResourceStrings
						.getGestureSwipeDownOneFinger());
				InitApplication.buttonThreadOperations
						.startCommandListener(gestures.getGesture().get(index));

			}
		}

		// SimpleOnGestureListener.onFling returns false, so one-finger flings are reported as not
		// consumed.
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	/**
	 * Adds page newPage for the current orientation to the flipper only if it is not loaded and
	 * the panel returns a page for it. Page-number indicators are refilled with the page count on
	 * every call, even when nothing is added.
	 */
	private void loadFlipperPage(int prevPage, int newPage) {
		Configuration config = context.getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			context.fillPageNumberTextViews(StartApplicationLaunch.panel
					.getPortraitPages().getPage().size());
			if (!context.loadedPortraitPages.contains(newPage)) {
				Page page = StartApplicationLaunch.panel.getPortraitPage(newPage);
				if (page != null) {
					int newPageIndex = findFlipperNewPageIndex(prevPage,
							newPage, context.loadedPortraitPages);
					context.addPageToFlipper(StartApplicationLaunch.panel, page, "portrait",
							newPageIndex);

					context.loadedPortraitPages.add(newPage);
					pageManager.activateFeedbacks();
				}
			}
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			context.fillPageNumberTextViews(StartApplicationLaunch.panel
					.getLandscapePages().getPage().size());
			if (!context.loadedLandscapePages.contains(newPage)) {
				Page page = StartApplicationLaunch.panel
						.getLandscapePage(newPage);
				if (page != null) {
					int newPageIndex = findFlipperNewPageIndex(prevPage,
							newPage, context.loadedLandscapePages);
					context.addPageToFlipper(StartApplicationLaunch.panel, page, "landscape",
							newPageIndex);
					context.loadedLandscapePages.add(newPage);
					pageManager.activateFeedbacks();
				}
			}
		}

	}

	/**
	 * Sorts loadedPages in place, which reorders the activity's list. It then walks from prevPage
	 * toward newPage through consecutive loaded pages. Forward: loaded [2,3,4], prev 3, new 5
	 * gives index 3, at the end. Backward: loaded [1,4,5,6], prev 5, new 2 stops after page 4,
	 * giving index 1, between 1 and 4. Equal pages give 0.
	 */
	private int findFlipperNewPageIndex(int prevPage, int newPage,
			ArrayList<Integer> loadedPages) {
		Collections.sort(loadedPages);
		int newIndexValue = 0;
		if (prevPage < newPage) {
			while (loadedPages.contains(prevPage) && prevPage <= newPage) {
				newIndexValue = loadedPages.indexOf(prevPage) + 1;
				prevPage++;
			}
		} else if (prevPage > newPage) {
			while (loadedPages.contains(prevPage) && prevPage >= newPage) {
				newIndexValue = loadedPages.indexOf(prevPage);
				prevPage--;
			}
		}

		if (newIndexValue >= 0)
			return newIndexValue;
		else
			return 0;
	}

	/**
	 * Scrolls are left to the default handling.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	/**
	 * Tap-ups are never consumed here.
	 * 
	 * @param e
	 *            the e
	 * @return always false
	 */

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * The double tap is re-dispatched through the activity with the marker action, which
	 * onTouchEvent restores to ACTION_DOWN in MODE_DYNAMIC. Returning false leaves the detector to
	 * deliver onDoubleTapEvent.
	 */
	public boolean onDoubleTap(MotionEvent e) {
		isSomethingTouched = true;
		e.setAction(ACTION_FAKE_DOUBLE_TAP);
		context.dispatchTouchEvent(e);
		return false;
	}

	/**
	 * Runs the double-tap gesture. It is called by the detector for each event of a double tap,
	 * and by the two-finger timer logic. Touches on a non-element object, a pressed element or a
	 * drawer are ignored, and the drawer flag is cleared. Two-finger double taps fire on ACTION_UP
	 * or ACTION_POINTER_UP, one-finger ones only on ACTION_UP, so the command runs once per double
	 * tap.
	 */
	public boolean onDoubleTapEvent(MotionEvent e) {
		isSomethingTouched = true;
		Page page = null;
		Panel panel = StartApplicationLaunch.panel;
		int pNumber = StartApplicationLaunch.pageNumber;
		context.updateOrientation();

		if (StartApplicationLaunch.orientation
				.equalsIgnoreCase("PORTRAIT")) {
			if (panel.getPortraitPages().getPage().size() <= pNumber)
				return false;
			page = ((Page) panel.getPortraitPages().getPage().get(pNumber));
		} else if (StartApplicationLaunch.orientation
				.equalsIgnoreCase("LANDSCAPE")) {
			if (panel.getLandscapePages().getPage().size() <= pNumber)
				return false;
			page = ((Page) panel.getLandscapePages().getPage().get(pNumber));
		}

		if ((object != null)
				&& ((!(object instanceof PageElement)) || ((PageElement) object)
						.isElementPressed()) || isDrawerTouchedGestureCheck) {
			isDrawerTouchedGestureCheck = false;
			return false;
		}

		gestureRecogonized = true;
		if (!isPageGestureEnabled()) {
			return false;
		}
		if (twofingerGesture) {
			Log.d("GESTURE", "Two Finger Double Tap!");
			if (!(e.getActionMasked() == MotionEvent.ACTION_UP || e
					.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
				return false;
			}
			if (gestureList
					.contains(ResourceStrings.getGestureDoubleTapTwoFinger())) {
				int index = gestureList.indexOf(ResourceStrings
						.getGestureDoubleTapTwoFinger());
				InitApplication.buttonThreadOperations
						.startCommandListener(gestures.getGesture().get(index));
			}
			twofingerGesture = false;
			return true;
		}

		else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
			if (gestureList
					.contains(ResourceStrings.getGestureDoubleTapOneFinger())) {
				int index = gestureList.indexOf(ResourceStrings
						.getGestureDoubleTapOneFinger());

				InitApplication.buttonThreadOperations
						.startCommandListener(gestures.getGesture().get(index));
			}
			return true;
		}

		return false;
	}

	/**
	 * Long press toggles the action bar only in long-tap mode, with the pin navigator off, nothing
	 * touched and no link or button under the finger.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if (!SettingsPage.PIN_NAVIGATOR
				&& SettingsPage.ACTIONBAR_SHOWHIDE_LONGTAP
				&& !isSomethingTouched && !isDrawerTouched && !isModuleTouched
				&& !(object instanceof Link) && !(object instanceof Button)) {
			showHideActionBar();

		}
	}

	/**
	 * Called by the detector once a tap cannot become a double tap, and with null by the
	 * two-finger timer. A tap already handled as a button press is consumed and its flags cleared.
	 * Otherwise a pending two-finger flag picks the two-finger single-tap gesture over the
	 * one-finger one.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e) {

		if (!isPageGestureEnabled()) {
			return false;
		}

		if ((object != null && (!(object instanceof PageElement) || ((PageElement) object).isElementPressed()))
				|| singleButtonPress || isDrawerTouchedGestureCheck) {
					isDrawerTouchedGestureCheck = false;
					singleButtonPress = false;
					if (object instanceof PageElement) {
						((PageElement) object).setElementPressed(false);
					}
					return true;
				}

		gestureRecogonized = true;
		if (twofingerGesture) {
			Log.d("GESTURE", "Two Finger Single Tap!");
			if (gestureList
					.contains(ResourceStrings.getGestureSingleTapTwoFinger())) {
				int index = gestureList.indexOf(ResourceStrings
						.getGestureSingleTapTwoFinger());
				InitApplication.buttonThreadOperations
						.startCommandListener(gestures.getGesture().get(index));
			}
			twofingerGesture = false;
			return true;
		}

		if (gestureList.contains(ResourceStrings.getGestureSingleTapOneFinger())) {
			int index = gestureList.indexOf(ResourceStrings
					.getGestureSingleTapOneFinger());
			InitApplication.buttonThreadOperations
					.startCommandListener(gestures.getGesture().get(index));

		}

		return true;
	}

	/**
	 * Returns true when the current page enables gestures, and also when the orientation is
	 * neither portrait nor landscape so no page is found. It returns false for a page number past
	 * the list or any exception, such as a missing panel.
	 */
	private boolean isPageGestureEnabled() {
		try {
			Panel panel = StartApplicationLaunch.panel;
			int pNumber = StartApplicationLaunch.pageNumber;
			Page page = null;

			context.updateOrientation();
			if (StartApplicationLaunch.orientation
					.equalsIgnoreCase("PORTRAIT")) {
				if (panel.getPortraitPages().getPage().size() <= pNumber)
					return false;
				page = ((Page) panel.getPortraitPages().getPage().get(pNumber));
			} else if (StartApplicationLaunch.orientation
					.equalsIgnoreCase("LANDSCAPE")) {
				if (panel.getLandscapePages().getPage().size() <= pNumber)
					return false;
				page = ((Page) panel.getLandscapePages().getPage()
						.get(pNumber));
			}

			if (page == null) {
				return true;
			}

			if (page.getEnableGestures())
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

}
