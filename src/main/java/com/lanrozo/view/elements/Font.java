/*
 * Maps the font family names used by page elements to Android typefaces, with an optional bold
 * face. Each Font points to one or two constants of a private enum, which loads each typeface from
 * the app's font assets or from system families. Font's constructors trigger that enum, so every
 * typeface is created on the first use of Font, and the application object must already exist by
 * then. getTypeface looks a name up ignoring case and falls back to Georgia when nothing matches.
 * When asked for bold, it returns the bold face, or the regular face for fonts that have none.
 */
package com.lanrozo.view.elements;

import android.graphics.Typeface;

import com.lanrozo.GlobalApplication;

public enum Font {
	//Sans serif
	HELVETICA("Helvetica", iRuleTypeface.FREE_SANS),
	HELVETICA_NEUE("Helvetica Neue", iRuleTypeface.FREE_SANS),
	HELVETICA_NEUE_ULTRALIGHT("Helvetica Neue UltraLight", iRuleTypeface.HELVETICA_NEUE_ULTRALIGHT),
	//Serif
	TIME_NEW_ROMAN("Times New Roman", iRuleTypeface.FREE_SERIF),
	//Monospace
	COURIER("Courier", iRuleTypeface.FREE_MONO),
	COURIER_NEW("Courier New", iRuleTypeface.FREE_MONO),
    //Android
    ARIAL("Arial", iRuleTypeface.FREE_SANS),
    GEORGIA("Georgia", iRuleTypeface.DROID_SERIF_REGULAR),
    VERDANA("Verdana", iRuleTypeface.DROID_SANS),
    TREBUCHET_MS("Trebuchet MS", iRuleTypeface.DROID_SANS),
    //Other fonts
    GEEZA_PRO("Geeza Pro", iRuleTypeface.FREE_SANS),
    THONBURI("Thonburi", iRuleTypeface.FREE_SANS),
	AMERICAN_TYPEWRITER("American Typewriter", iRuleTypeface.AMERICAN_TYPEWRITER),
    /**
     * Only entries given a second constant have a real bold face.
     */
    EXO("Exo", iRuleTypeface.EXO, iRuleTypeface.EXO_BOLD),
    BRYANT("Bryant", iRuleTypeface.BRYANT, iRuleTypeface.BRYANT_BOLD),
    DIGITAL("Digital", iRuleTypeface.DIGITAL),
    DROID_SANS_MONO("Droid Sans Mono", iRuleTypeface.DROID_SANS_MONO),
    FIRA_MONO("Fira Mono", iRuleTypeface.FIRA_MONO),
    FIRA_SANS("Fira Sans", iRuleTypeface.FIRA_SANS),
    OSWALD("Oswald", iRuleTypeface.OSWALD, iRuleTypeface.OSWALD_BOLD),
    RALEWAY("Raleway", iRuleTypeface.RALEWAY, iRuleTypeface.RALEWAY_BOLD),
    ROBOTO_CONDENSED("Roboto Condensed", iRuleTypeface.ROBOTO, iRuleTypeface.ROBOTO_BOLD),
    UNSCREEN("Unscreen", iRuleTypeface.UNSCREEN),
    LCD_SOLID("LCD Solid", iRuleTypeface.LCD_SOLID);
	
	/**
	 * Returned by toString and matched by getEnum.
	 */
	private String name;
	private Typeface typeface;
	/**
	 * This is null when the constant has no bold face; boldTypeface() then returns the regular
	 * one.
	 */
	private Typeface boldTypeface;
	
	/**
	 * Each constant builds its Typeface in its constructor argument, during class initialization.
	 */
	private enum iRuleTypeface {

		
		// SANS-SERIF
		FREE_SANS(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),
				"fonts/FreeSans.ttf")),
		/**
		 * This face is resolved by family name through Typeface.create rather than loaded from the
		 * assets folder.
		 */
		DROID_SANS(Typeface.create("DroidSans.ttf", Typeface.NORMAL)),

	    // SERIF	
		FREE_SERIF(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),
				"fonts/FreeSerif.ttf")),
		/**
		 * The serif and monospace faces here come from the system's built-in families with normal
		 * style.
		 */
		DROID_SERIF_REGULAR(Typeface.create(Typeface.SERIF, Typeface.NORMAL)),

		//MONOSPACE
		FREE_MONO(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),
				"fonts/FreeMono.ttf")),
		DROID_SANS_MONO(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL)),

		//OTHER
		HELVETICA_NEUE_ULTRALIGHT(Typeface.createFromAsset(
                GlobalApplication.getApplication().getAssets(),"fonts/HelveticaNeue-UltraLight.ttf")),
		EXO(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),
				"fonts/Exo-Regular.ttf")),
		EXO_BOLD(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),
				"fonts/Exo-Bold.ttf")),
		BRYANT(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),
                "fonts/Bryant-RegularCondensed.ttf")),
		BRYANT_BOLD(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),"fonts/Bryant-BoldCondensed.ttf")),
		DIGITAL(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),"fonts/Digital.ttf")),
		FIRA_MONO(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),"fonts/FiraMono-Regular.ttf")),
		FIRA_SANS(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),"fonts/FiraSans-Regular.ttf")),
		OSWALD(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),"fonts/Oswald-Regular.ttf")),
		OSWALD_BOLD(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),"fonts/Oswald-Bold.ttf")),
		RALEWAY(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),"fonts/Raleway-Light.ttf")),
		RALEWAY_BOLD(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),"fonts/Raleway-Bold.ttf")),
		ROBOTO(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),"fonts/RobotoCondensed-Regular.ttf")),
		ROBOTO_BOLD(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),"fonts/RobotoCondensed-Bold.ttf")),
		UNSCREEN(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),"fonts/UnscreenMK.ttf")),
		LCD_SOLID(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),"fonts/LCD_Solid.ttf")),
		AMERICAN_TYPEWRITER(Typeface.createFromAsset(GlobalApplication.getApplication().getAssets(),"fonts/AmericanTypewriter.ttf"));

        
		private Typeface typeface;
		
		iRuleTypeface(Typeface typeface){
			this.typeface = typeface;
		}

	}
	
	
	Font(String name, iRuleTypeface typeface){
		this(name, typeface, null);
	}
	
	Font(String name, iRuleTypeface typeface, iRuleTypeface boldTypeface) {
		this.name = name;
		// Only the Typeface is kept; the helper constant itself is not stored.
		this.typeface = typeface.typeface;
		this.boldTypeface = (boldTypeface == null) ? null : boldTypeface.typeface;
	}

	public Typeface typeface() {
		return typeface;
	}
	
	public Typeface boldTypeface() {
		return boldTypeface == null ? typeface : boldTypeface;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Returns the first match in declaration order. An unknown or null name gives GEORGIA, because
	 * equalsIgnoreCase(null) is false.
	 */
	private static Font getEnum(String name) {
		for (Font font : Font.values()) {
			if (font.toString().equalsIgnoreCase(name)) {
				return font;
			}
		}
		return GEORGIA;
	}

	/**
	 * isBold is a boxed Boolean that is unboxed here, so null throws NullPointerException. For
	 * example, ("oswald", true) gives Oswald-Bold, while ("Arial", true) gives the regular
	 * FreeSans because ARIAL has no bold face.
	 */
	public static Typeface getTypeface(String name, Boolean isBold) {
		Font font =  getEnum(name);
		return  isBold ? font.boldTypeface() : font.typeface();
	}
}
