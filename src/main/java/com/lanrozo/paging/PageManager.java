/*
 * Builds the Android view tree for a panel page and tracks what that page needs at runtime: the
 * devices it talks to, the feedback ids and views it shows, and the conductor and element
 * containers it starts. addPageLayout sizes a cell grid from the display and submits background
 * decoding to the shared executor. It then creates the element views and recurses into drawer
 * pages, and waits for the background only at the end. The device set it fills feeds the two
 * gateway checks, which reduce linked devices to a status code, and activateFeedbacks uses the
 * collected ids. clearPanelInformation and cleanUpViews reset that state between panels.
 */
package com.lanrozo.paging;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.R;
import com.lanrozo.activity.SettingsPage;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.AutoEnter;
import com.lanrozo.data.panel.BackgroundImage;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.Drawer;
import com.lanrozo.data.panel.Entrances;
import com.lanrozo.data.panel.Executable;
import com.lanrozo.data.panel.FeedbackElement;
import com.lanrozo.data.panel.Gesture;
import com.lanrozo.data.panel.Gestures;
import com.lanrozo.data.panel.HasExecutableCommands;
import com.lanrozo.data.panel.InteractsWithDevice;
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.Slider;
import com.lanrozo.data.panel.TextFeedback;
import com.lanrozo.data.panel.VolumeFeedback;
import com.lanrozo.data.panel.VolumeFeedbackCode;
import com.lanrozo.data.panel.modules.AutomationModule;
import com.lanrozo.datamanager.ImageManager;
import com.lanrozo.feedbacks.DeviceFeedback;
import com.lanrozo.feedbacks.DeviceFeedbackBase;
import com.lanrozo.feedbacks.DeviceFeedbackCode;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.modules.LifecycleService;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.ModuleRepository;
import com.lanrozo.view.containers.BackgroundImageLayoutContainer;
import com.lanrozo.view.containers.CameraModuleViewContainer;
import com.lanrozo.view.containers.ConductorModuleViewContainer;
import com.lanrozo.view.containers.DrawerLayoutContainer;
import com.lanrozo.view.containers.FeedBackViewContainer;
import com.lanrozo.view.containers.JavascriptModuleViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;
import com.lanrozo.view.elements.ElementFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Most state lives in this instance and is refilled per page, but viewContainers and
 * doneCheckingGatewayConnections are static and shared with every instance.
 */
public class PageManager
{
	private static final String LOG_TAG = PageManager.class.getSimpleName();

	public static final String PAGE_PORTRAIT = "portrait";

	public static final String PAGE_LANDSCAPE = "landscape";

	/**
	 * The launch activity used for page entrances, home entrance checks and its pageEntrances map;
	 * addPageLayout's Context parameter shadows it, so that method writes this.context to reach
	 * it.
	 */
	private StartApplicationLaunch context;

	/**
	 * A set, so a device used by several elements or gestures is held once; filled by
	 * addPageLayout, the refreshDevices overloads and addPanelDevice, and pruned by
	 * validatePanelDevice.
	 */
	private final HashSet<Device> panelDevices;

	/**
	 * Ids of device feedbacks shown on the page; duplicates can accumulate, which does not matter
	 * because activateFeedbacks only asks contains.
	 */
	private final List<Long> activeFeedbacks;

	/**
	 * These three lists are copy-on-write, so a caller iterating the list returned by a getter
	 * works on a snapshot and does not fail when this class adds to or clears it.
	 */
	private final List<FeedBackViewContainer> activeTextFeedbacks;

	private final List<FeedBackViewContainer> activeVolumeFeedbacks;

	private final List<PageElementViewContainer> activeSliderFeedbacks;

	/**
	 * Static and shared: every container created by any addPageLayout call, including conductors
	 * and nested drawer pages, is collected here so cleanUpViews can destroy them all at once.
	 */
	private static Collection<PageElementViewContainer> viewContainers = new ArrayList<PageElementViewContainer>();

	/**
	 * Recreated by each addPageLayout call with that page's cell size; after a drawer build the
	 * outer factory is put back. It is null until the first layout, which refreshDevices(Panel)
	 * and getPageElementViewContainer check.
	 */
	private ElementFactory viewElementsFactory;

	/**
	 * Guards checkGatewayConnections against overlapping runs; while true, both gateway checks
	 * return the busy code without looking at devices.
	 */
	private boolean connecting = false;

	private final ModuleRepository moduleRepo;

	/**
	 * Set false when a gateway check starts and true once every gateway result has been read, or
	 * at once when there are no gateways; it stays false if waiting is interrupted or a result
	 * throws.
	 */
	public static boolean doneCheckingGatewayConnections = false;

	private boolean pageHasConductor;

	public PageManager(final StartApplicationLaunch context, final ModuleRepository moduleRepo)
	{
		this.context = context;
		this.panelDevices = new HashSet<Device>();
		this.activeFeedbacks = new ArrayList<Long>();
		this.activeVolumeFeedbacks = new CopyOnWriteArrayList<FeedBackViewContainer>();
		this.activeTextFeedbacks = new CopyOnWriteArrayList<FeedBackViewContainer>();
		this.activeSliderFeedbacks = new CopyOnWriteArrayList<PageElementViewContainer>();
		this.moduleRepo = moduleRepo;
		this.pageHasConductor = false;
	}

	/**
	 * Clears the connecting flag so the next checkGatewayConnections call connects again instead
	 * of returning the busy code at once.
	 */
	public void resetConnectThreads()
	{
		connecting = false;
	}

	/**
	 * Page size in pixels from the latest addPageLayout call; a nested drawer build overwrites
	 * these, which is why the drawer branch saves and restores them.
	 */
	private int height;
	private int width;
	private int screenSize;

	/**
	 * Builds and returns a width by height RelativeLayout for one page, registering its
	 * background, conductors, elements and drawers with StartApplicationLaunch and adding its
	 * devices and feedbacks to this manager. inDrawer marks a page shown inside a drawer: it gets
	 * no black background and its own drawers are not expanded. isCalledFromDrawer takes the top
	 * margin out of the element cell height. The background is submitted before the elements are
	 * built so decoding overlaps view creation; the final get blocks until it is done.
	 */
	public RelativeLayout addPageLayout(final String orientation, Page page, final Context context, final boolean inDrawer, final boolean isCalledFromDrawer)
	{
		// Width comes from the main layout's usable area, height from the display height minus the
		// status bar unless full screen is on.
		Rect drawerRect = Utility.getDisplayRealEstate(StartApplicationLaunch.mainLayout);
		this.height = Utility.getDisplayHeight();

		if (!SettingsPage.FULL_SCREEN_MODE)
		{
			height -= Utility.getTopStatusBarHeight();
		}

		this.width = drawerRect.right - drawerRect.left;

		if (Utility.isKindleFire1stGen())
		{
			this.height -= Utility.getBottomNavigationBarHeight();
		}

		// In full screen each dimension is capped by one screen measurement chosen by orientation:
		// in portrait width by getDeviceScreenWidth and height by getDeviceScreenHeight, in
		// landscape the other way round.
		if (SettingsPage.FULL_SCREEN_MODE)
		{
			int tempHeight = 0;
			int tempWidth = 0;
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				tempHeight = Utility.getDeviceScreenHeight((Activity) context);
				tempWidth = Utility.getDeviceScreenWidth((Activity) context);
			}
			else
			{
				tempHeight = Utility.getDeviceScreenWidth((Activity) context);
				tempWidth = Utility.getDeviceScreenHeight((Activity) context);
			}

			if (this.width > tempHeight)
			{
				this.width = tempHeight;
			}

			if (this.height > tempWidth)
			{
				this.height = tempWidth;
			}

		}

		StartApplicationLaunch.isCalledFromBackPressOrLink = false;
		// Held as floats so the divisions below keep fractions: 1000 pixels over 12 columns gives
		// a cell width of 83.33 rather than 83.
		float rows = page.getNumberOfRows();
		float columns = page.getNumberOfColumns();

		float cellWidth = width / columns;
		float cellHeight = height / rows;

		// Leave room for the top margin
		if (isCalledFromDrawer)
		{
			cellHeight = (height - Utility.getTopMargin()) / rows;
		}

		RelativeLayout pageLayout = new RelativeLayout(context);
		if (!inDrawer)
		{
			pageLayout.setBackgroundColor(Color.BLACK);
		}

		// Stays null when the page has no background images, and then the wait at the end is
		// skipped.
		Future<LayerDrawable> backgroundTask = null;
		if (page.getPageImages() != null && page.getPageImages().getBackgroundImage() != null)
		{
			List<BackgroundImage> backgroundImages = new ArrayList<BackgroundImage>();
			// Sized to every entry including nulls; setBackgroundImage fills it only for images
			// that actually load, keeping index i matched to layer i.
			Rect[] bounds = new Rect[page.getPageImages().getBackgroundImage().size()];

			for (int i = 0; i < page.getPageImages().getBackgroundImage().size(); i++)
			{
				BackgroundImage currentBackgroundImage = page.getPageImages().getBackgroundImage().get(i);

				if (currentBackgroundImage != null)
				{
					backgroundImages.add(currentBackgroundImage);
				}
			}

			// The container gets height / rows, not cellHeight, so background cells ignore the
			// drawer top margin: with height 800, 10 rows and a margin of 50, elements get 75
			// pixels per row and backgrounds 80.
			final BackgroundImageLayoutContainer b = new BackgroundImageLayoutContainer(pageLayout, backgroundImages, cellWidth, height / rows, width, height,
					bounds, page.getNumberOfRows(), page.getNumberOfColumns());
			
			// The task only loads bitmaps and computes insets and returns a drawable; the drawable
			// is set on the layout later, on the calling thread.
			backgroundTask = GlobalApplication.executorService.submit(new Callable<LayerDrawable>()
			{
				public LayerDrawable call()
				{
					return setBackgroundImage(b);
				}
			});

			// Registered at once, before its image has loaded.
			StartApplicationLaunch.addBackgroundImageLayout(b);
		}

		pageLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

		float elementWidth, elementHeight;

		// Clamped to at least one pixel, so 10 pixels shared by 20 columns gives 0.5, raised to 1
		// before reaching ElementFactory.
		elementWidth = cellWidth < 1 ? 1 : cellWidth;
		elementHeight = cellHeight < 1 ? 1 : cellHeight;

		this.viewElementsFactory = new ElementFactory(context, elementWidth, elementHeight, isCalledFromDrawer);

		// First pass only collects conductor device ids into a set, so a conductor shared by
		// several modules is started and added once, and before any element view.
		page.pageHasConductor = false;
		final HashSet<String> conductors = new HashSet<String>();
		for (PageElement element : page.getPageElements())
		{
			if (element instanceof AutomationModule && ((AutomationModule) element).requiresConductor())
			{
				page.pageHasConductor = true;
				conductors.add(((AutomationModule) element).getDeviceId());
			}
		}

		for (String id : conductors)
		{
			// Conductors come from the repository singleton and their views are reused across
			// pages: a view already in this layout is left alone, one in another parent is
			// detached first. Added before the elements, they are drawn beneath them.
			ConductorModuleViewContainer currentElement = ModuleRepository.get().getConductor(id);
			((LifecycleService) currentElement.getService("lifecycle")).sendStart();
			viewContainers.add(currentElement);
			final View view = currentElement.getView();
			if (view.getParent() != pageLayout)
			{
				if (view.getParent() != null)
				{
					((ViewGroup) view.getParent()).removeView(view);
				}
				pageLayout.addView(view);
			}
			StartApplicationLaunch.addPanelConductors(id, currentElement);
		}

		// Second pass, per element: volume-key binding, view creation and registration, then
		// device and feedback bookkeeping.
		for (PageElement element : page.getPageElements())
		{
			if(element instanceof HasExecutableCommands)
			{
				// Runs for every element with commands, even when the factory returns no view for
				// it.
				setUseForVolumeControlCommands((HasExecutableCommands) HasExecutableCommands.class.cast(element));
			}
			PageElementViewContainer currentElement = viewElementsFactory.getElementView(element);
			
			if (currentElement != null)
			{
				viewContainers.add(currentElement);
				// The camera's video view is added before the element view so it lies underneath
				// it.
				if (currentElement instanceof CameraModuleViewContainer && ((CameraModuleViewContainer) currentElement).getVideoView() != null)
				{
					pageLayout.addView(((CameraModuleViewContainer) currentElement).getVideoView());
				}
				final View view = currentElement.getView();
				// Unlike conductor views, an element view that already has a parent is not moved
				// here.
				if (view != null && view.getParent() == null)
				{
					pageLayout.addView(view);
				}
				
				StartApplicationLaunch.addPanelElements(currentElement);
			}

			if (InteractsWithDevice.class.isInstance(element))
			{
				panelDevices.addAll(((InteractsWithDevice) element).getDevices());
			}
			if (FeedbackElement.class.isInstance(element))
			{
				activeFeedbacks.addAll(((FeedbackElement) element).getDeviceFeedbacksId());
			}

			// Text and volume feedbacks are tracked only when the factory returned a
			// FeedBackViewContainer; sliders are tracked whenever they have feedback.
			if (TextFeedback.class.isInstance(element) && FeedBackViewContainer.class.isInstance(currentElement))
			{
				activeTextFeedbacks.add((FeedBackViewContainer) currentElement);
			}

			if (VolumeFeedback.class.isInstance(element) && FeedBackViewContainer.class.isInstance(currentElement))
			{
				activeVolumeFeedbacks.add((FeedBackViewContainer) currentElement);
			}

			if (Slider.class.isInstance(element) && ((Slider) element).hasFeedback())
			{
				activeSliderFeedbacks.add(currentElement);
			}

			if (JavascriptModule.class.isInstance(element) && JavascriptModuleViewContainer.class.isInstance(currentElement))
			{
				((LifecycleService) ((JavascriptModuleViewContainer) currentElement).getService("lifecycle")).sendStart();
			}

			// Drawers are expanded only on a top-level page; the nested build passes inDrawer
			// true, so drawers inside a drawer page are skipped.
			if (Drawer.class.isInstance(element) && !inDrawer)
			{
				Drawer drawer = (Drawer) element;
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// A page number of -1 leaves the drawer with no content, and nothing is added for
				// it.
				if (drawer.getPageNumber() != -1)
				{
					// The nested addPageLayout of the drawer page sets these for that page, so
					// they are put back for the outer elements after this drawer.
					final int outerWidth = width, outerHeight = height;
					final ElementFactory outerFactory = viewElementsFactory;
					// Reassigning page does not change the loop, whose iterator already walks the
					// outer page's elements; getDrawerPage also records the drawer page's
					// entrance.
					page = getDrawerPage(drawer, context.getResources().getConfiguration().orientation);

					if (page.getEntrance() != null)
					{
						this.context.executePageEntrance(page);
					}

					// A closed drawer keeps a 15dp handle unless it is pinned
					float dpValue = 15;
					// Type 1 is density-independent pixels, so on a display with density 2.0 the
					// 15 dp handle becomes 30 pixels.
					float px = TypedValue.applyDimension(1, dpValue, context.getResources().getDisplayMetrics());

					int drawerHandleSize = (int) px;
					if (drawer.getPinned())
					{
						drawerHandleSize = 0;
					}

					// An initially open drawer adds its percentage of the page height for top and
					// bottom, or of the width for left and right; these are still the outer page's
					// sizes. For example 40 percent of 800 plus a 30 pixel handle gives 350.
					if (drawer.getInitiallyOpen())
					{
						if (drawer.getPosition().equals("bottom") || drawer.getPosition().equals("top"))
						{
							drawerHandleSize += (double) ((double) drawer.getPercentage() / (double) 100) * (double) height;
						}
						else
						{
							drawerHandleSize += (double) ((double) drawer.getPercentage() / (double) 100) * (double) width;
						}
					}

					// Each side builds the drawer page, inflates its drawer with pageLayout only
					// for layout parameters, puts the page into the content view and sizes the
					// drawer to the handle along its sliding axis.
					if (drawer.getPosition().equals("left"))
					{
						// The nested call passes inDrawer true, so a drawer inside the drawer page
						// is not expanded and gets no black background.
						RelativeLayout containerView = addPageLayout("portrait", page, context, true, true);

						CustomSlidingDrawer drawerLayout = (CustomSlidingDrawer) inflater.inflate(R.layout.left_drawer, pageLayout, false);
						LinearLayout layout = (LinearLayout) drawerLayout.findViewById(R.id.content);
						drawerLayout.setDrawerAttribute(drawer.getInitiallyOpen(), drawer.getPinned(), drawer.getPercentage());
						layout.addView(containerView);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(drawerHandleSize, RelativeLayout.LayoutParams.MATCH_PARENT);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

						pageLayout.addView(drawerLayout, params);

						// Keep the drawer above the page elements
						pageLayout.bringChildToFront(drawerLayout);
						StartApplicationLaunch.addDrawerLayout(new DrawerLayoutContainer(drawerLayout, drawer));
					}
					else if (drawer.getPosition().equals("top"))
					{
						RelativeLayout containerView = addPageLayout("portrait", page, context, true, true);

						CustomSlidingDrawer drawerLayout = (CustomSlidingDrawer) inflater.inflate(R.layout.top_drawer, pageLayout, false);

						LinearLayout layout = (LinearLayout) drawerLayout.findViewById(R.id.content);
						drawerLayout.setDrawerAttribute(drawer.getInitiallyOpen(), drawer.getPinned(), drawer.getPercentage());
						layout.addView(containerView);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, drawerHandleSize);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						pageLayout.addView(drawerLayout, params);

						// Keep the drawer above the page elements
						pageLayout.bringChildToFront(drawerLayout);
						StartApplicationLaunch.addDrawerLayout(new DrawerLayoutContainer(drawerLayout, drawer));

					}
					else if (drawer.getPosition().equals("bottom"))
					{
						// The bottom drawer page is built with isCalledFromDrawer false, so its
						// cells use the full height without the top margin.
						RelativeLayout containerView = addPageLayout("portrait", page, context, true, false);

						CustomSlidingDrawer drawerLayout = (CustomSlidingDrawer) inflater.inflate(R.layout.bottom_drawer, pageLayout, false);
						LinearLayout layout = (LinearLayout) drawerLayout.findViewById(R.id.content);
						drawerLayout.setDrawerAttribute(drawer.getInitiallyOpen(), drawer.getPinned(), drawer.getPercentage());
						layout.addView(containerView);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, drawerHandleSize);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

						pageLayout.addView(drawerLayout, params);

						// Keep the drawer above the page elements
						pageLayout.bringChildToFront(drawerLayout);
						StartApplicationLaunch.addDrawerLayout(new DrawerLayoutContainer(drawerLayout, drawer));
					}
					else if (drawer.getPosition().equals("right"))
					{
						RelativeLayout containerView = addPageLayout("portrait", page, context, true, true);

						CustomSlidingDrawer drawerLayout = (CustomSlidingDrawer) inflater.inflate(R.layout.right_drawer, pageLayout, false);

						LinearLayout layout = (LinearLayout) drawerLayout.findViewById(R.id.content);
						drawerLayout.setDrawerAttribute(drawer.getInitiallyOpen(), drawer.getPinned(), drawer.getPercentage());
						layout.addView(containerView);

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(drawerHandleSize, RelativeLayout.LayoutParams.MATCH_PARENT);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

						pageLayout.addView(drawerLayout, params);

						// Keep the drawer above the page elements
						pageLayout.bringChildToFront(drawerLayout);
						StartApplicationLaunch.addDrawerLayout(new DrawerLayoutContainer(drawerLayout, drawer));
					}
					else if (drawer.getPosition().equals("top"))
					{
						RelativeLayout containerView = addPageLayout("portrait", page, context, true, true);

						CustomSlidingDrawer drawerLayout = (CustomSlidingDrawer) inflater.inflate(R.layout.top_drawer, pageLayout, false);

						LinearLayout layout = (LinearLayout) drawerLayout.findViewById(R.id.content);
						drawerLayout.setDrawerAttribute(drawer.getInitiallyOpen(), drawer.getPinned(), drawer.getPercentage());
						layout.addView(containerView);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, drawerHandleSize);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						pageLayout.addView(drawerLayout, params);
						pageLayout.bringChildToFront(drawerLayout);
						StartApplicationLaunch.addDrawerLayout(new DrawerLayoutContainer(drawerLayout, drawer));
					}
					width = outerWidth;
					height = outerHeight;
					viewElementsFactory = outerFactory;
				}
			}
		}

		// Blocks until the background is ready; on failure the cause is logged and the layout
		// keeps its previous background.
		if (backgroundTask != null)
		{
			LayerDrawable backgroundImage = null;
			try
			{
				backgroundImage = backgroundTask.get();
			}
			catch (Exception e)
			{
				Log.w(LOG_TAG, "Error loading the background image", e.getCause());
			}

			if (backgroundImage != null)
			{
				pageLayout.setBackgroundDrawable(backgroundImage);
			}
		}

		return pageLayout;
	}

	/**
	 * For each command whose recipient device is flagged for volume control, a command named
	 * Volume Up or Volume Down, matched ignoring case, makes the whole element the static target
	 * of that hardware key. Later matches overwrite earlier ones, so the last such element built
	 * wins. Each executable is cast to Command to read its name.
	 */
	public static void setUseForVolumeControlCommands(HasExecutableCommands currentGesture)
	{
		for( Executable command : currentGesture.getExecutableCommands())
		{
			final Device device = getAllDevices().getDevice( command.getCommandInformation().getRecpientID() );
			if( device != null && device.getUseForVolumeControl() )
			{
				String commandName = ((Command)command).getName();
				if( commandName.equalsIgnoreCase("Volume Up"))
				{
					StartApplicationLaunch.volumeUpHardButton = currentGesture; 
				}
				else if( commandName.equalsIgnoreCase("Volume Down"))
				{
					StartApplicationLaunch.volumeDownHardButton = currentGesture; 
				}
			}
		}
	}

	/**
	 * Runs on the executor: for each image that loads, computes insets from the page edges, then
	 * stacks the images into one LayerDrawable. Images with an empty name or no bitmap are skipped
	 * without taking a bounds slot, and null is returned when none load.
	 */
	public static LayerDrawable setBackgroundImage(BackgroundImageLayoutContainer container)
	{
		container.getLayout();
		List<BackgroundImage> backgroundImages = container.getBackgroundImages();
		float cellWidth = container.getCellWidth();
		float cellHeight = container.getCellHeight();
		int width = container.getWidth();
		int height = container.getHeight();
		Rect[] bounds = container.getBounds();


		ImageManager imageManager = GlobalApplication.imageManager;


		List<Drawable> imageLayerDrawables = new ArrayList<Drawable>();


		// Load each background image
		int position = 0;
		for (BackgroundImage image : backgroundImages)
		{
			long imageId = image.getImageId();
			String imageFilename = image.getImageName();

			if (imageFilename != null && imageFilename.length() != 0)
			{
				Bitmap bitmap = imageManager.getImage(imageId);

				if (bitmap != null)
				{
					BitmapDrawable imageDrawable = new BitmapDrawable(bitmap);

					imageLayerDrawables.add(imageDrawable);
					// setLayerInset takes distances from each edge, so right and bottom are
					// distances from the page's right and bottom, not coordinates. With 100 pixel
					// cells, a 200 pixel wide bitmap spanning 3 columns from column 2 of 10 gets
					// leftFloat 50, left 250 and right 550, and 250 + 200 + 550 = 1000.
					float top = 0, left = 0, bottom = 0, right = 0;

					// Offsets that center the image inside the cells it spans
					float leftFloat = (image.getWidth() * cellWidth) - imageDrawable.getBitmap().getWidth();
					float topFloat = (image.getHeight() * cellHeight) - imageDrawable.getBitmap().getHeight();

					leftFloat = leftFloat / 2;
					topFloat = topFloat / 2;


					// When a bitmap is larger than its span, that axis is aligned to the span
					// start and the far inset recomputed from the bitmap size. With 100 pixel
					// rows, a 300 pixel tall bitmap spanning 2 rows at row 0 of 10 gets topFloat
					// -50, top 0 and bottom 700. A far inset that first came out negative is kept
					// as is.
					if ((leftFloat < 0 || topFloat < 0))
					{
						right = (container.getNumberOfColumns() * cellWidth) - ((image.getWidth() + image.getColumn()) * cellWidth) + leftFloat; 
						left = (image.getColumn() * cellWidth) + leftFloat;
						bottom = (container.getNumberOfRows() * cellHeight) - ((image.getHeight() + image.getRow()) * cellHeight) + topFloat;
						top = (image.getRow() * cellHeight) + topFloat;

						if (topFloat < 0)
						{
							top = (image.getRow() * cellHeight);
							if (!(bottom < 0))
							{
								bottom = (container.getNumberOfRows() * cellHeight) - top - imageDrawable.getBitmap().getHeight();
							}
						}
						if (leftFloat < 0)
						{
							left = ((image.getColumn()) * cellWidth);

							if (!(right < 0))
							{
								right = (container.getNumberOfColumns() * cellWidth) - left - imageDrawable.getBitmap().getWidth();
							}
						}
					}
					else
					{
						right = (container.getNumberOfColumns() * cellWidth) - ((image.getWidth() + image.getColumn()) * cellWidth) + leftFloat;
						left = (image.getColumn() * cellWidth) + leftFloat;

						bottom = (container.getNumberOfRows() * cellHeight) - ((image.getHeight() + image.getRow()) * cellHeight) + topFloat;
						top = (image.getRow() * cellHeight) + topFloat;
					}
					// The int casts truncate the float insets; position only advances for loaded
					// images.
					bounds[position++] = new Rect((int) left, (int) top, (int) right, (int) bottom);
				}
			}
		}

		LayerDrawable bitmap = null;
		if (imageLayerDrawables != null && imageLayerDrawables.size() != 0)
		{
			// Stack the images into layers so each one is drawn at its own inset
			Drawable[] layers = new Drawable[imageLayerDrawables.size()];
			imageLayerDrawables.toArray(layers);
			bitmap = new LayerDrawable(layers);

			// The page size is set as the bounds against which the layer insets are measured.
			bitmap.setBounds(new Rect(0, 0, width, height));

			for (int i = 0; i < imageLayerDrawables.size(); i++)
			{
				bitmap.setLayerInset(i, bounds[i].left, bounds[i].top, bounds[i].right, bounds[i].bottom);
			}

		}

		return bitmap;

	}

	/**
	 * Returns the devices used by the current panel.
	 */
	public HashSet<Device> getPanelDevices()
	{
		return panelDevices;
	}

	public void clearPanelDevices()
	{
		panelDevices.clear();
	}

	/**
	 * An id of -1 marks the device as removed or edited: it is dropped from panelDevices and false
	 * is returned. Because it can remove from the set, the first loop of each gateway check walks
	 * a copy.
	 */
	public Boolean validatePanelDevice(Device device)
	{
		Boolean validDevice = true;
		if (device.getId() == -1)
		{
			panelDevices.remove(device);
			validDevice = false;
		}
		return validDevice;
	}

	public boolean isConnecting()
	{
		return this.connecting;
	}

	/**
	 * Connects the gateways of the panel devices and returns their connection
	 * status: 4 if all the devices linked to gateways are connected, 2 if some
	 * of them are connected, 8 if none of them are connected, 1 if none of the
	 * devices are linked to a gateway, 4096 if the gateways are currently
	 * connecting or the app is in the background.
	 * 
	 * @return - as described above
	 */
	public int checkGatewayConnections()
	{
		Log.v(LOG_TAG, "Check Gateway Connections");
		if (this.connecting)
		{
			Log.v(LOG_TAG, "Currently Connecting: DO NOT UPDATE");
			return 4096;
		}
		else if (!GlobalApplication.getApplication().isInForeground())
		{
			Log.v(LOG_TAG, "App is in background, do not try to connect");
			return 4096;
		}
		else
		{

			// Set before gathering gateways and cleared after counting, so a call arriving
			// meanwhile gets the busy code.
			this.connecting = true;
			int connectedGateways = 0;
			int connectedDevices = 0;

			// Devices sharing a gateway collapse into one entry, so each gateway gets a single
			// connect task.
			Set<Gateway> pageGateways = new HashSet<Gateway>();
			Collection<Callable<ConnectionStatus>> threads = new ArrayList<Callable<ConnectionStatus>>();

			for (Device device : new ArrayList<Device>(panelDevices))
			{
				// Make sure device has not been removed/edited
				if (validatePanelDevice(device))
				{
					Path devicePath = device.getPath();
					if (devicePath != null && devicePath.isLinked())
					{
						pageGateways.add(devicePath.getGateway());
					}
				}
			}

			for (Gateway g : pageGateways)
			{
				GatewayConnectThread t = new GatewayConnectThread(g, 15000);
				threads.add(t);
			}

			// Keep a flag so we know when all connection threads return
			int counter = 0;
			PageManager.doneCheckingGatewayConnections = false;
			try
			{
				// invokeAll returns only after every task has finished, so the get calls below do
				// not wait for connections.
				List<Future<ConnectionStatus>> results = GlobalApplication.executorService.invokeAll(threads);

				// An empty result means no linked gateway, so the check is marked done and the
				// home entrance checked right away.
				if (results.size() == 0)
				{
					// no need to connect to anything, we can mark it as done
					// and exit
					PageManager.doneCheckingGatewayConnections = true;
					context.checkForHomeEntrance();
				}
				else
				{
					// results holds one future per gateway, so counter reaches the gateway count
					// at the last one and the done flag and home entrance check happen once. If a
					// get throws, the loop stops early and neither happens.
					for (Future<ConnectionStatus> f : results)
					{
						if (f.get().equals(ConnectionStatus.CONNECTED))
						{
							connectedGateways++;
						}
						else
						{
							Log.w(LOG_TAG, "Failed to Connect");
						}
						
						// Mark when all threads are done executing
						if (++counter == pageGateways.size())
						{
							PageManager.doneCheckingGatewayConnections = true;
							context.checkForHomeEntrance();
						}
					}
				}
			}
			catch (InterruptedException e)
			{
				Log.d(LOG_TAG, "Failed to Connect", e);
			}
			catch (ExecutionException e)
			{
				Log.d(LOG_TAG, "Failed to Connect", e);
			}

			// Count connected devices only when every gateway connected
			if (connectedGateways == pageGateways.size())
			{
				for (Device device : panelDevices)
				{
					// Make sure device has not been removed/edited and do not
					// count unlinked devices
					if (validatePanelDevice(device))
					{
						Path devicePath = device.getPath();
						if (devicePath != null && devicePath.isLinked())
						{
							Gateway gateway = devicePath.getGateway();
							if (gateway.getConnectionStatus() == ConnectionStatus.CONNECTED)
							{
								connectedDevices++;
							}
						}
					}
				}
			}

			this.connecting = false;

			// For example, 3 devices on 2 gateways with one connected give connectedGateways 1 and
			// return 2. With both connected but one device unlinked, 2 of 3 devices count and 2 is
			// returned as well.
			if (panelDevices == null || panelDevices.size() == 0 || pageGateways.size() == 0)
			{
				return 1;
			}
			else if (connectedGateways == 0)
			{
				return 8;
			}
			else if (panelDevices.size() == connectedDevices)
			{
				return 4;
			}
			else
			{
				return 2;
			}
		}
	}

	/**
	 * Returns the connection status of the panel devices without connecting:
	 * 4 if all the devices linked to gateways are connected, 2 if some of them
	 * are connected, 8 if none of them are connected, 1 if none of the devices
	 * are linked to a gateway, 4096 if the gateways are currently connecting.
	 * 
	 * @return - as described above
	 */
	public int checkGatewayConnectionsWithoutReConnect()
	{
		// Reads each gateway's current status without starting tasks or touching the flags.
		// Devices are counted per connected gateway even when others are down: 3 linked devices, 2
		// of them on a connected gateway, return 2.
		if (this.connecting)
		{
			return 4096;
		}

		else
		{
			Set<Gateway> pageGateways = new HashSet<Gateway>();
			int connectedDevices = 0;
			if (panelDevices == null || panelDevices.size() == 0)
			{
				return 1;
			}
			else
			{
				for (Device device : new ArrayList<Device>(panelDevices))
				{
					// Make sure device has not been removed/edited and do not
					// count unlinked devices
					if (validatePanelDevice(device))
					{
						Path devicePath = device.getPath();
						if (devicePath != null && devicePath.isLinked())
						{
							pageGateways.add(devicePath.getGateway());
							if (devicePath.getGateway().getConnectionStatus() == ConnectionStatus.CONNECTED)
							{
								connectedDevices++;
							}
						}
					}
				}

				if (pageGateways.size() == 0)
				{
					return 1;
				}
				else if (connectedDevices == 0)
				{
					return 8;
				}
				else
				{
					if (panelDevices.size() == connectedDevices)
					{
						return 4;
					}
					else
					{
						return 2;
					}
				}
			}

		}
	}

	/**
	 * Adds the devices of every element registered with StartApplicationLaunch; nothing is
	 * removed, so stale devices stay until clearPanelDevices.
	 */
	public void refreshDevices()
	{
		for (PageElementViewContainer i : StartApplicationLaunch.panelElementViewContainer)
		{
			final PageElement element = (PageElement) i.getElement();
			if (InteractsWithDevice.class.isInstance(element))
			{
				panelDevices.addAll(((InteractsWithDevice) element).getDevices());
			}
		}
	}

	/**
	 * Collects devices for the whole panel: from named gestures with commands, auto-enter
	 * entrances, feedback definitions that use variables, and every page element. When a factory
	 * exists, it also asks it for feedback and slider views to track.
	 */
	public void refreshDevices(final Panel panel)
	{
		// Go through the gestures, and check each one of the pageElements to
		// see if they select
		// a device

		Gestures gestures = panel.getGestures();
		if (gestures != null)
		{
			for (int i = 0; i < gestures.getGesture().size(); i++)
			{
				Gesture currentGesture = gestures.getGesture().get(i);
				if (currentGesture.getExecutableCommands() != null && currentGesture.getExecutableCommands().size() > 0 && currentGesture.getName() != null)
				{
					panelDevices.addAll(currentGesture.getDevices());
				}
			}
		}

		Entrances entrances = panel.getEntrances();
		if (entrances != null)
		{
			// Add the devices used by the auto enter entrances
			List<AutoEnter> autoEnterList = entrances.getAutoEnter();
			for (int i = 0; i < autoEnterList.size(); i++)
			{
				panelDevices.addAll(autoEnterList.get(i).getDevices());
			}
		}
		
		// Also go through and check if we need to add any feedback devices
		Feedbacks feedbacks = (Feedbacks) GlobalApplication.dataManager.getDataObjectModelById(null, Feedbacks.class, "feedbacks.xml");
		if (feedbacks != null)
		{
			// Go through each feedback and check each code for devices
			for (DeviceFeedback feedback : feedbacks.getDeviceFeedback())
			{
				// A feedback's devices are added when the feedback or any of its codes has a
				// variable name or uses a value variable; the breaks end both loops at the first
				// match.
				boolean addDevice = false;
				// check each device variable and see if it has a variable name assigned to it. This is what determines if we should add the device to the device list. 
				if (!feedback.getFeedbackVarName().isEmpty())
				{
					addDevice = true;
				}
				else
				{
					
					for (DeviceFeedbackBase deviceFeedbackBase : feedback.getDeviceFeedbacks())
					{
						for (DeviceFeedbackCode deviceFeedbackCode : deviceFeedbackBase.getDeviceFeedbackCodes())
						{
							if (!deviceFeedbackCode.getCodeVarName().isEmpty())
							{
								addDevice = true;
								break;
							}
							else if (deviceFeedbackCode.isValueVarName())
							{
								addDevice = true;
								break;
							}
						}
						if (addDevice)
						{
							break;
						}
					}
				}
				if (addDevice)
				{
					panelDevices.addAll(feedback.getDevices());
				}	
			}
		}

		for (final PageElement element : panel.getPageElements(PageElement.class))
		{
			if (InteractsWithDevice.class.isInstance(element))
			{
				panelDevices.addAll(((InteractsWithDevice) element).getDevices());
			}

			if (FeedbackElement.class.isInstance(element))
			{
				activeFeedbacks.addAll(((FeedbackElement) element).getDeviceFeedbacksId());
			}

			// Without a factory no page has been laid out yet, so only devices and feedback ids
			// are gathered.
			if (viewElementsFactory == null)
			{
				continue;
			}

			if (TextFeedback.class.isInstance(element))
			{
				PageElementViewContainer textFeedback = viewElementsFactory.getElementView(element);
				if (FeedBackViewContainer.class.isInstance(textFeedback))
				{
					panelDevices.addAll(((InteractsWithDevice) element).getDevices());
					activeTextFeedbacks.add((FeedBackViewContainer) textFeedback);
				}
			}

			if (VolumeFeedback.class.isInstance(element))
			{
				PageElementViewContainer volumeFeedback = viewElementsFactory.getElementView(element);
				if (FeedBackViewContainer.class.isInstance(volumeFeedback))
				{
					panelDevices.addAll(((InteractsWithDevice) element).getDevices());
					activeVolumeFeedbacks.add((FeedBackViewContainer) volumeFeedback);
				}
			}

			if (Slider.class.isInstance(element) && ((Slider) element).hasFeedback())
			{
				PageElementViewContainer slider = viewElementsFactory.getElementView(element);
				panelDevices.addAll(((InteractsWithDevice) element).getDevices());
				activeSliderFeedbacks.add(slider);
			}
		}
	}


	private void stopFeedbackActions()
	{
		StartApplicationLaunch.stopTextFeedbackActions();
		StartApplicationLaunch.stopVolumeFeedbackActions();
	}

	
	/**
	 * Clears the registries in StartApplicationLaunch and this manager's sets and lists; views are
	 * not destroyed here, which is cleanUpViews' job.
	 */
	public void clearPanelInformation()
	{
		StartApplicationLaunch.panelElementViewContainer.clear();
		StartApplicationLaunch.backgroundImageLayoutContainer.clear();
		StartApplicationLaunch.drawerLayoutContainer.clear();
		panelDevices.clear();
		activeFeedbacks.clear();
		activeTextFeedbacks.clear();
		activeVolumeFeedbacks.clear();
		activeSliderFeedbacks.clear();
	}


	public List<FeedBackViewContainer> getTextFeedBackViews()
	{
		return this.activeTextFeedbacks;
	}


	public List<FeedBackViewContainer> getVolumeFeedBackViews()
	{
		return this.activeVolumeFeedbacks;
	}


	public List<PageElementViewContainer> getSliderFeedBackViews()
	{
		return this.activeSliderFeedbacks;
	}

	/**
	 * Every feedback in feedbacks.xml is activated when its id is in activeFeedbacks or is the
	 * volume feedback code of a tracked slider, and deactivated otherwise.
	 */
	public void activateFeedbacks()
	{
		Feedbacks feedbacks = (Feedbacks) GlobalApplication.dataManager.getDataObjectModelById(null, Feedbacks.class, "feedbacks.xml");
		if (feedbacks != null)
		{
			for (DeviceFeedback currentFeedback : feedbacks.getDeviceFeedback())
			{
				if (activeFeedbacks.contains(currentFeedback.getId()) || isSliderFeedbackExists(currentFeedback.getId()))
				{
					currentFeedback.activate();
				}
				else
				{
					currentFeedback.deactivate();
				}
			}
		}
	}

	/**
	 * Linear scan of the tracked sliders, stopping at the first whose volume feedback code has the
	 * given id.
	 */
	private boolean isSliderFeedbackExists(final long feedbackId)
	{
		boolean present = false;
		for (PageElementViewContainer slider : activeSliderFeedbacks)
		{
			VolumeFeedbackCode feedbackCode = ((Slider) slider.getElement()).getFeedbackRecipient().getVolumeFeedbackCode();
			if (feedbackCode != null && feedbackCode.getId() == feedbackId)
			{
				present = true;
				break;
			}
		}
		return present;
	}

	/**
	 * Loads the drawer's panel from its panel file, picks the page with the drawer's page number
	 * as a zero-based index into the portrait or landscape list, and links it to its panel. It
	 * records the page under its entrance name and then runs the home entrance check.
	 */
	public Page getDrawerPage(final Drawer drawer, final int orientation)
	{
		Utility.getDisplayRealEstate(StartApplicationLaunch.mainLayout);
		String currentPanelId = InitApplication.getPanelId(drawer.getPanelName());
		String panelPath = "panel" + currentPanelId + ".xml";
		Panel panel = (Panel) GlobalApplication.dataManager.getDataObjectModelById(currentPanelId, Panel.class, panelPath);

		Page page = new Page();
		// 9 is reverse portrait
		if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == 9)
		{
			page = panel.getPortraitPages().getPage().get(drawer.getPageNumber());
		}
		else
		{
			page = panel.getLandscapePages().getPage().get(drawer.getPageNumber());
		}

		page.setParentPanel(panel);

		// Remember which pages use this entrance
		if (!page.getEntrance().equalsIgnoreCase("none"))
		{
			// The first page for an entrance creates its list; later pages are appended to it.
			if (!context.pageEntrances.containsKey(page.getEntrance()))
			{
				ArrayList<String> currentPageName = new ArrayList<String>();
				currentPageName.add(page.getName());
				context.pageEntrances.put(page.getEntrance(), currentPageName);
			}

			else
			{
				context.pageEntrances.get(page.getEntrance()).add(page.getName());
			}
		}

		context.homeEntranceShouldExecute();
		return page;
	}

	public void addPanelDevice(Device device)
	{
		panelDevices.add(device);
	}

	/**
	 * Destroys every container collected by all builds, clears the conductors and stops feedback
	 * actions, then replaces the static list with a fresh empty one.
	 */
	public void cleanUpViews()
	{
		for (PageElementViewContainer view : viewContainers)
		{
			view.destroy();
		}
		StartApplicationLaunch.clearPanelConductors();
		stopFeedbackActions();
		viewContainers = new ArrayList<PageElementViewContainer>();
	}

	/**
	 * Uses the latest factory, so sizing follows the last page built; returns null before any
	 * layout.
	 */
	public PageElementViewContainer getPageElementViewContainer(PageElement element)
	{
		return viewElementsFactory != null ? viewElementsFactory.getElementView(element) : null;
	}
	
	/**
	 * Fetches the devices.xml model through the data manager on every call.
	 */
	public static Devices getAllDevices()
	{
		return (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
	}
}
