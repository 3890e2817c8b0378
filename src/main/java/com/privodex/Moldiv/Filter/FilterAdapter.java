/*
 * Builds a fixed catalogue of photo filters, each a Filter holding a group name, a display name,
 * two integers and a recipe: an ordered list of Object[] steps. Each recipe method starts a fresh
 * list and calls set* helpers. Each helper appends one array whose first element is a boxed Short
 * code, followed by that step's parameters, so the list keeps the order of the calls. Field
 * initializers run every recipe method before the constructor body. The constructor then flags the
 * texture-based filters, appends all 49 filters to total in display order and numbers them from 1.
 * getGroupCount maps a group name to a fixed count.
 */
package com.privodex.Moldiv.Filter;

import android.content.Context;

import java.util.ArrayList;

public class FilterAdapter
{
    /**
     * Static, so every instance and any code reading FilterAdapter.context sees the Context passed
     * to the most recent constructor call.
     */
    public static Context context;

    /**
     * Instance initializers run in textual order before the constructor body, so each recipe list
     * here is built once per FilterAdapter. The constructor later changes these same Filter
     * objects in place rather than replacing them.
     */
    Filter flash = new Filter("Scene", "Flash", 2008, 2010, flash());
    Filter clarity = new Filter("Scene", "Clarity", 2008, 2010, clarity());
    Filter babyskin = new Filter("Scene", "Babyskin", 2008, 2010, babyskin());
    Filter olive = new Filter("Scene", "Olive", 2008, 2010, olive());
    Filter gleam = new Filter("Scene", "Gleam", 2008, 2010, gleam());
    Filter glow = new Filter("Scene", "Glow", 2008, 2010, glow());
    Filter hdr = new Filter("HDR", "HDR", 2000, 2010, hdr());
    Filter cartoon = new Filter("Art", "Cartoon", 1983, 1993, cartoon());
    Filter sketch = new Filter("Art", "Sketch", 1983, 1993, sketch());
    Filter lomo = new Filter("Vintage", "Lomo", 1982, 1994, lomo());
    Filter lucid = new Filter("Vintage", "Lucid", 1982, 1994, lucid());
    Filter siesta = new Filter("Vintage", "Siesta", 1985, 1995, siesta());
    Filter one_Day = new Filter("Vintage", "One Day", 1978, 1988, one_day());
    Filter pomade = new Filter("Vintage", "Pomade", 1962, 1972, pomade());
    Filter humming = new Filter("Vintage", "Humming", 1978, 1988, humming());
    Filter pastel = new Filter("Vintage", "Pastel", 1980, 1985, pastel());
    Filter chic = new Filter("Vintage", "Chic", 1995, 1999, chic());
    Filter meadow = new Filter("Vintage", "Meadow", 1970, 1975, meadow());
    Filter bailey = new Filter("Vintage", "Bailey", 1998, 2005, bailey());
    Filter jude = new Filter("Vintage", "Jude", 1955, 1965, jude());
    Filter vincent = new Filter("LUT", "Vincent", 2014, 2014, vincent());
    Filter dreamy = new Filter("LUT", "Dreamy", 2014, 2014, dreamy());
    Filter classic = new Filter("LUT", "Classic", 2014, 2014, classic());
    Filter misty = new Filter("LUT", "Misty", 2014, 2014, misty());
    Filter turkish = new Filter("LUT", "Turkish", 2014, 2014, turkish());
    /**
     * The four Grunge filters, and moody, mourning and illusion below, are the ones the
     * constructor marks with needTexture.
     */
    Filter dirt = new Filter("Grunge", "Dirt", 1960, 1970, dirt());
    Filter grain = new Filter("Grunge", "Grain", 1950, 1960, grain());
    Filter old_Paper = new Filter("Grunge", "Old Paper", 1970, 1980, old_Paper());
    Filter bark = new Filter("Grunge", "Bark", 1950, 1965, bark());
    Filter narciss = new Filter("Beauty", "Narciss", 1992, 2002, narciss());
    Filter blusher = new Filter("Beauty", "Blusher", 1992, 2002, blusher());
    Filter belle = new Filter("Beauty", "Belle", 1978, 1988, belle());
    Filter victor = new Filter("Beauty", "Victor", 1985, 1995, victor());
    Filter maryJane = new Filter("Beauty", "MaryJane", 1995, 2005, maryJane());
    Filter glam = new Filter("Beauty", "Glam", 2001, 2010, glam());
    Filter goldish = new Filter("Beauty", "Goldish", 1988, 1998, goldish());
    Filter bikini = new Filter("Beauty", "Bikini", 1995, 2005, bikini());
    Filter april = new Filter("Beauty", "April", 1992, 2002, april());
    Filter kodaChrome = new Filter("Professional", "K-Chrome", 1963, 1985, kodaChrome());
    Filter reala = new Filter("Professional", "Real-a", 1988, 2000, reala());
    Filter x_Process = new Filter("Professional", "X-Pro", 1955, 1970, x_Process());
    Filter bleach_Bypass = new Filter("Professional", "Bleach", 1960, 1975, bleach_Bypass());
    Filter hollywood1 = new Filter("Professional", "Hollywood", 1975, 1985, hollywood1());
    Filter bnW = new Filter("Black & White", "B&W", 1950, 1960, bnW());
    Filter sepia = new Filter("Black & White", "Sepia", 1950, 1965, sepia());
    Filter dusk = new Filter("LUT", "Dusk", 2014, 2014, dusk());
    Filter moody = new Filter("LUT", "Moody", 2014, 2014, moody());
    Filter mourning = new Filter("LUT", "Mourning", 2014, 2014, mourning());
    Filter illusion = new Filter("LUT", "Illusion", 2014, 2014, illusion());

    /**
     * The set* helpers write literal codes instead of reading these fields. Where a code matches
     * one, such as setGray with 0, setCurve with 7 or setScreenRGB with 22, renumbering a field
     * here must be mirrored by hand in the helper.
     */
    public final short Gray = 0;
    public final short WB = 1;
    public final short Tint = 2;
    public final short ConBright = 3;
    public final short HueSat = 4;
    public final short Selective = 5;
    public final short Histogram = 6;
    public final short Curve = 7;
    public final short Vignetting = 8;

    public final short Blur = 9;
    public final short Outfocus = 10;
    public final short Miniature = 11;
    public final short HighPass = 12;

    public final short HDR = 13;
    public final short ColorDodge = 14;
    public final short Invert = 15;
    public final short Exclusion = 16;
    public final short Colorize = 17;
    public final short Overlay_Texture = 18;
    public final short Overlay_RGB = 19;
    public final short Overlay_Self = 20;
    public final short Screen_Texture = 21;
    public final short Screen_RGB = 22;

    public final short MakeUp = 23;
    public final short HalfSkyGround = 24;
    public final short ChannelSwap = 25;
    public final short GrayChannel = 26;
    public final short LUT = 27;

    /**
     * The ten group counts add up to 200: 20+15+10+20+25+15+25+25+20+25. That equals Group_Total,
     * so changing one count breaks that sum unless Group_Total is changed too.
     */
    public final int Group_Scene = 20;
    public final int Group_HDR = 15;
    public final int Group_Blur = 10;
    public final int Group_Art = 20;
    public final int Group_Vintage = 25;
    public final int Group_Grunge = 15;
    public final int Group_Beauty = 25;
    public final int Group_Professional = 25;
    public final int Group_ColorSplash = 20;
    public final int Group_BnW = 25;
    public final int Group_Total = 200;

    /**
     * After construction, list index 12 (ID 13) holds cartoon and index 13 (ID 14) holds sketch.
     * Inserting or removing an earlier add shifts which filter sits at this position.
     */
    public final int PREMIUM_POSITION = 13;
    public final int NOT_FILTER_ITEMS = 1;

    /**
     * Public and mutable. It is filled only by the constructor, and its order fixes each filter's
     * ID.
     */
    public ArrayList<Filter> total;

    public FilterAdapter(Context ctx)
    {
        // Assigned before anything else in the body, although the recipe lists were already built
        // by the field initializers.
        context = ctx;
        this.total = new ArrayList<Filter>();

        // Set after the Filter objects exist, because their recipes were created by the
        // initializers. Each flagged filter's recipe pairs the 9999 marker with an overlay-texture
        // or screen-texture step.
        dirt.needTexture = true;
        grain.needTexture = true;
        old_Paper.needTexture = true;
        bark.needTexture = true;

        moody.needTexture = true;
        mourning.needTexture = true;
        illusion.needTexture = true;

        // The order of these adds is both the display order and the ID order. Every one of the 49
        // filter fields is added exactly once.
        total.add(bnW);
        total.add(sepia);

        // premium position: 13
        total.add(flash);
        total.add(hdr);
        total.add(pastel);
        total.add(chic);
        total.add(kodaChrome);
        total.add(meadow);
        total.add(reala);
        total.add(bailey);
        total.add(x_Process);
        total.add(bleach_Bypass);

        total.add(cartoon);
        total.add(sketch);

        total.add(clarity);
        total.add(babyskin);
        total.add(olive);
        total.add(gleam);
        total.add(glow);

        total.add(narciss);
        total.add(blusher);
        total.add(belle);
        total.add(victor);
        total.add(maryJane);
        total.add(glam);
        total.add(goldish);
        total.add(bikini);
        total.add(april);

        total.add(hollywood1);
        total.add(lomo);
        total.add(lucid);
        total.add(siesta);
        total.add(one_Day);
        total.add(pomade);
        total.add(humming);
        total.add(jude);

        total.add(vincent);
        total.add(dreamy);
        total.add(classic);
        total.add(misty);
        total.add(turkish);

        total.add(dirt);
        total.add(grain);
        total.add(old_Paper);
        total.add(bark);

        total.add(dusk);
        total.add(moody);
        total.add(mourning);
        total.add(illusion);

        // IDs are 1-based list positions: bnW gets 1, sepia 2, flash 3 and illusion 49. Reordering
        // the adds above renumbers every filter after the change.
        for (int i = 0; i < total.size(); i++)
            total.get(i).setFilterID(i + 1);
    }

    /**
     * Returns a hard-coded count for a group name and does not count the filters in total.
     */
    public int getGroupCount(String group)
    {
        int groupCount = 0;
        // Matching uses String.equals on the argument, so it is case-sensitive and a null group
        // throws NullPointerException. A name not listed returns 0. That includes "LUT", which
        // several filters use as their group.
        if (group.equals("Scene"))
            groupCount = Group_Scene;
        else if (group.equals("HDR"))
            groupCount = Group_HDR;
        else if (group.equals("Blur"))
            groupCount = Group_Blur;
        else if (group.equals("Art"))
            groupCount = Group_Art;
        else if (group.equals("Vintage"))
            groupCount = Group_Vintage;
        else if (group.equals("Grunge"))
            groupCount = Group_Grunge;
        else if (group.equals("Beauty"))
            groupCount = Group_Beauty;
        else if (group.equals("Professional"))
            groupCount = Group_Professional;
        else if (group.equals("Color Splash"))
            groupCount = Group_ColorSplash;
        else if (group.equals("Black & White"))
            groupCount = Group_BnW;
        return groupCount;
    }

    /**
     * Yields a single step, {6, false, 90, 10, 230}, with the boolean and the ints boxed as
     * Boolean and Integer.
     */
    private ArrayList<Object[]> flash()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (boolean) isAutoMode(True or False), (int) percent,
        // (int) black, (int) white;
        setHistogram(false, 90, 10, 230, totalFilter);
        return totalFilter;
    }

    private ArrayList<Object[]> clarity()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index;
        setClarity(totalFilter);
        return totalFilter;
    }

    /**
     * Two steps in order: {13}, then {3, 20, 0.0f}.
     */
    private ArrayList<Object[]> hdr()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index;
        setHDR(totalFilter);

        // 1. con값 : 0~40. default=20
        // 2. Bright값 : -1.0f ~ 2.0f
        setConBright(20, 0.0f, totalFilter);
        return totalFilter;
    }

    /**
     * cartoon and sketch share setCartoon and differ only in the boolean. Here it is true; sketch
     * passes false. Both use opacity 1.0f.
     */
    private ArrayList<Object[]> cartoon()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. opacity : 0.0f ~ 1.0f. Default = 0.5f
        // 2. isColor : true or false
        setCartoon(1.0f, true, totalFilter);
        return totalFilter;
    }

    private ArrayList<Object[]> sketch()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. opacity : 0.0f ~ 1.0f. Default = 0.5f
        // 2. isColor : true or false
        setCartoon(1.0f, false, totalFilter);
        return totalFilter;
    }

    /**
     * lomo, lucid and pomade build equal step lists: {7}, then {8, 0.5f}. Whatever else tells them
     * apart is not in the list.
     */
    private ArrayList<Object[]> lomo()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);

        // (Short) index, (float) amount : 비네팅 강도(0.0f~1.0f)
        setVignetting(0.5f, totalFilter);
        return totalFilter;
    }

    private ArrayList<Object[]> lucid()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);

        // (Short) index, (float) amount : 비네팅 강도(0.0f~1.0f)
        setVignetting(0.5f, totalFilter);
        return totalFilter;
    }

    /**
     * siesta, humming, blusher, april, kodaChrome, x_Process and hollywood1 each yield only the
     * single parameterless {7} step.
     */
    private ArrayList<Object[]> siesta()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);
        return totalFilter;
    }

    /**
     * Curve first, then a negative contrast step, {3, -20, 0.0f}.
     */
    private ArrayList<Object[]> one_day()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);

        // 1. con값 : -40~40
        // 2. Bright값 : -1.0f ~ 2.0f
        setConBright(-20, 0.0f, totalFilter);
        return totalFilter;
    }

    private ArrayList<Object[]> pomade()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);

        // (Short) index, (float) amount : 비네팅 강도(0.0f~1.0f)
        setVignetting(0.5f, totalFilter);
        return totalFilter;
    }

    private ArrayList<Object[]> humming()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);
        return totalFilter;
    }

    /**
     * Produces five steps: {7}, {27, false, 208, 179, 139, 0.9f}, {9999}, {27, true, 0, 0, 0,
     * 0.9f} and {4, 0.0f, -15.0f}. The RGB colour soft light comes before the texture-marked one.
     */
    private ArrayList<Object[]> pastel()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);

        // (Short) index, (boolean) isTexture(True or False), (int) red, (int) green, (int) blue,
        // (float) opacity;
        setSoftLight(false, 208, 179, 139, 0, totalFilter);

        // vignetting 활용
        setTextureBitmapIndex(totalFilter);
        // In pastel, chic, meadow and bailey, the 9999 marker directly precedes the isTexture=true
        // soft-light step. Keep these two calls together and in this order to keep that pairing.
        setSoftLight(true, 0, 0, 0, 0.5f, totalFilter);

        // 1. hue값 : 0 ~ 360.0f. default=0
        // 2. Saturation값 : -100 ~ 10.0f
        setHueSaturation(0.0f, -15.0f, totalFilter);
        return totalFilter;
    }

    /**
     * Same layout as pastel, with a different colour for the first soft light and no
     * hue/saturation step.
     */
    private ArrayList<Object[]> chic()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);

        // (Short) index, (boolean) isTexture(True or False), (int) red, (int) green, (int) blue,
        // (float) opacity;
        setSoftLight(false, 44, 50, 100, 0, totalFilter);

        // vignetting 활용
        setTextureBitmapIndex(totalFilter);
        setSoftLight(true, 0, 0, 0, 0.5f, totalFilter);
        return totalFilter;
    }

    /**
     * Same layout as chic with its own colour, then a final {3, 20, 0.0f} contrast step. bailey
     * follows the same pattern.
     */
    private ArrayList<Object[]> meadow()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);

        // (Short) index, (boolean) isTexture(True or False), (int) red, (int) green, (int) blue,
        // (float) opacity;
        setSoftLight(false, 111, 130, 108, 0, totalFilter);

        // vignetting 활용
        setTextureBitmapIndex(totalFilter);
        setSoftLight(true, 0, 0, 0, 0.5f, totalFilter);

        // 1. con값 : 0~40. default=20
        // 2. Bright값 : -1.0f ~ 2.0f
        setConBright(20, 0.0f, totalFilter);
        return totalFilter;
    }

    private ArrayList<Object[]> bailey()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);

        // (Short) index, (boolean) isTexture(True or False), (int) red, (int) green, (int) blue,
        // (float) opacity;
        setSoftLight(false, 149, 119, 105, 0, totalFilter);

        // vignetting 활용
        setTextureBitmapIndex(totalFilter);
        setSoftLight(true, 0, 0, 0, 0.5f, totalFilter);

        // 1. con값 : 0~40. default=20
        // 2. Bright값 : -1.0f ~ 2.0f
        setConBright(20, 0.0f, totalFilter);
        return totalFilter;
    }

    /**
     * Like lomo, but the vignetting amount is 0.7f instead of 0.5f.
     */
    private ArrayList<Object[]> jude()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);

        // (Short) index, (float) amount : 비네팅 강도(0.0f~1.0f)
        setVignetting(0.7f, totalFilter);
        return totalFilter;
    }

    /**
     * The marker comes first here, then the overlay-texture step, then the curve. dirt and grain
     * build equal lists.
     */
    private ArrayList<Object[]> dirt()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // vignetting 활용
        setTextureBitmapIndex(totalFilter);

        // (Short) index;
        setOverlayTexture(totalFilter);

        // 1. index
        setCurve(totalFilter);
        return totalFilter;
    }

    private ArrayList<Object[]> grain()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // vignetting 활용
        setTextureBitmapIndex(totalFilter);

        // (Short) index;
        setOverlayTexture(totalFilter);

        // 1. index
        setCurve(totalFilter);
        return totalFilter;
    }

    /**
     * After the texture overlay it adds a full-opacity gray step {0, 1.0f}, then the curve.
     */
    private ArrayList<Object[]> old_Paper()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // vignetting 활용
        setTextureBitmapIndex(totalFilter);

        // (Short) index;
        setOverlayTexture(totalFilter);

        // (Short) index, (float) opacity : 그레이(0.0f~1.0f)
        setGray(1.0f, totalFilter);

        // 1. index
        setCurve(totalFilter);
        return totalFilter;
    }

    /**
     * Ends with an exclusion step, {16, 13, 30, 75}, and has no curve step, unlike the other three
     * Grunge recipes.
     */
    private ArrayList<Object[]> bark()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // vignetting 활용
        setTextureBitmapIndex(totalFilter);

        // (Short) index;
        setOverlayTexture(totalFilter);

        // (Short) index, (int) red, (int) green, (int) blue;
        setExclusion(13, 30, 75, totalFilter);
        return totalFilter;
    }

    /**
     * Overlay colour first, then screen colour. belle uses the same order; victor reverses it.
     */
    private ArrayList<Object[]> narciss()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (int) red, (int) green, (int) blue;
        setOverlayRGB(215, 207, 165, totalFilter);

        // (Short) index, (int) red, (int) green, (int) blue;
        // screen value
        setScreenRGB(13, 30, 75, totalFilter);
        return totalFilter;
    }

    private ArrayList<Object[]> blusher()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);
        return totalFilter;
    }

    private ArrayList<Object[]> belle()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (int) red, (int) green, (int) blue;
        setOverlayRGB(231, 197, 222, totalFilter);

        // (Short) index, (int) red, (int) green, (int) blue;
        // screen value
        setScreenRGB(51, 51, 0, totalFilter);
        return totalFilter;
    }

    /**
     * Screen comes before overlay here, the opposite of narciss and belle.
     */
    private ArrayList<Object[]> victor()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (int) red, (int) green, (int) blue;
        // screen value
        setScreenRGB(66, 123, 114, totalFilter);

        // (Short) index, (int) red, (int) green, (int) blue;
        setOverlayRGB(45, 31, 83, totalFilter);
        return totalFilter;
    }

    /**
     * A single colour soft light with isTexture false and no 9999 marker. The 0.00f passed in is
     * stored as 0.9f by setSoftLight.
     */
    private ArrayList<Object[]> maryJane()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (boolean) isTexture(True or False), (int) red, (int) green, (int) blue,
        // (float) opacity;
        setSoftLight(false, 162, 147, 102, 0.00f, totalFilter);
        return totalFilter;
    }

    /**
     * One step, {23, 1.0f}.
     */
    private ArrayList<Object[]> glam()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (float) opacity : 메이크업(0.0f~1.0f)
        setMakeUp((float) 1, totalFilter);
        return totalFilter;
    }

    /**
     * Three steps: histogram {6, false, 100, 15, 200}, exclusion {16, 8, 17, 56}, then contrast
     * {3, 50, 0.0f}.
     */
    private ArrayList<Object[]> goldish()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (boolean) isAutoMode(True or False), (int) percent,
        // (int) black, (int) white;
        setHistogram(false, 100, 15, 200, totalFilter);

        // (Short) index, (int) red, (int) green, (int) blue;
        setExclusion(8, 17, 56, totalFilter);

        // 1. con값
        // 2. Bright값 : -1.0f ~ 2.0f
        setConBright(50, 0.0f, totalFilter);
        return totalFilter;
    }

    /**
     * Calls setOverlayRGB twice. Each call appends its own array, so the list holds two overlay
     * steps with different colours; nothing merges them.
     */
    private ArrayList<Object[]> bikini()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (int) red, (int) green, (int) blue;
        setOverlayRGB(193, 177, 128, totalFilter);

        // (Short) index, (int) red, (int) green, (int) blue;
        setOverlayRGB(137, 138, 174, totalFilter);
        return totalFilter;
    }

    private ArrayList<Object[]> april()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);
        return totalFilter;
    }

    private ArrayList<Object[]> kodaChrome()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);
        return totalFilter;
    }

    /**
     * Only a parameterless {20} step.
     */
    private ArrayList<Object[]> reala()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        setOverlaySelf(totalFilter);
        return totalFilter;
    }

    private ArrayList<Object[]> x_Process()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);
        return totalFilter;
    }

    /**
     * Curve, then {4, 5f, -70f}. This is the only recipe here that passes a nonzero hue.
     */
    private ArrayList<Object[]> bleach_Bypass()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);

        // 1. hue값
        // 2. Saturation값
        setHueSaturation(5f, -70f, totalFilter);
        return totalFilter;

    }

    private ArrayList<Object[]> hollywood1()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // 1. index
        setCurve(totalFilter);
        return totalFilter;
    }

    /**
     * Gray at full opacity, then {3, 15, 0.0f}. There is no curve step, unlike sepia.
     */
    private ArrayList<Object[]> bnW()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (float) opacity : 그레이(0.0f~1.0f)
        setGray(1.0f, totalFilter);

        // 1. con값 : 0~40. default=20
        setConBright(15, 0.0f, totalFilter);

        return totalFilter;
    }

    /**
     * Three steps: {0, 1.0f}, {7} and {3, -15, 0.0f}. The only contrast value differing from bnW's
     * is the sign.
     */
    private ArrayList<Object[]> sepia()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (float) opacity : 그레이(0.0f~1.0f)
        setGray(1.0f, totalFilter);

        // 1. index curve
        setCurve(totalFilter);

        // 1. con값
        // 2. Bright값 : -1.0f ~ 2.0f
        setConBright(-15, 0.0f, totalFilter);

        return totalFilter;
    }

    /**
     * One step, {31, "lut_vincent"}. The name is stored unchanged as a String.
     */
    private ArrayList<Object[]> vincent()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (String) lutName;
        setLUT("lut_vincent", totalFilter);

        return totalFilter;
    }

    private ArrayList<Object[]> dreamy()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        setLUT("lut_dreamy", totalFilter);

        return totalFilter;
    }

    private ArrayList<Object[]> classic()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        setLUT("lut_classic", totalFilter);

        return totalFilter;
    }

    private ArrayList<Object[]> misty()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        setLUT("lut_misty", totalFilter);

        return totalFilter;
    }

    private ArrayList<Object[]> turkish()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        setLUT("lut_turkish", totalFilter);

        return totalFilter;
    }

    private ArrayList<Object[]> dusk()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        setLUT("lut_dusk", totalFilter);

        return totalFilter;
    }

    /**
     * LUT step, then the 9999 marker, then the screen-texture step {21}. mourning and illusion
     * follow the same three-step layout.
     */
    private ArrayList<Object[]> moody()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        setLUT("lut_oneday", totalFilter);

        setTextureBitmapIndex(totalFilter);

        setScreenTexture(totalFilter);

        return totalFilter;
    }

    private ArrayList<Object[]> mourning()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        setLUT("lut_mourning", totalFilter);

        setTextureBitmapIndex(totalFilter);

        setScreenTexture(totalFilter);

        return totalFilter;
    }

    private ArrayList<Object[]> illusion()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        setLUT("lut_illusion", totalFilter);

        setTextureBitmapIndex(totalFilter);

        setScreenTexture(totalFilter);

        return totalFilter;
    }

    /**
     * babyskin, olive, gleam and glow are in the Scene group, but each recipe is a single LUT
     * step.
     */
    private ArrayList<Object[]> babyskin()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (String) lutName;
        setLUT("lut_babyskin", totalFilter);

        return totalFilter;
    }

    private ArrayList<Object[]> olive()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (String) lutName;
        setLUT("lut_olive", totalFilter);

        return totalFilter;
    }

    private ArrayList<Object[]> gleam()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (String) lutName;
        setLUT("lut_gleam", totalFilter);

        return totalFilter;
    }

    private ArrayList<Object[]> glow()
    {
        ArrayList<Object[]> totalFilter = new ArrayList<Object[]>();

        // (Short) index, (String) lutName;
        setLUT("lut_glow", totalFilter);

        return totalFilter;
    }

    /**
     * Appends {30, opacity, isCartoon}, with the float and boolean autoboxed as Float and Boolean.
     */
    private void setCartoon(float opacity, boolean isCartoon, ArrayList<Object[]> totalFilter)
    {
        // The double cast makes element 0 a Short rather than an Integer. A reader that casts
        // element 0 to Short would throw ClassCastException on an Integer.
        Object value[] = {
            (Short) (short) 30, opacity, isCartoon
        };
        totalFilter.add(value);
    }

    /**
     * Appends the parameterless step {15}.
     */
    private void setInvert(ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
            (Short) (short) 15
        };
        totalFilter.add(value);
    }

    /**
     * Unlike the float opacities in the other helpers, this opacity is an int and is boxed as
     * Integer.
     */
    private void setMultiply(int opacity, ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
            (Short) (short) 29, opacity
        };
        totalFilter.add(value);
    }

    // marks the position of the texture bitmap in the filter chain
    private void setTextureBitmapIndex(ArrayList<Object[]> totalFilter)
    {
        // Uses 9999, outside the 0 to 32 range of the other codes written in this class, so it
        // cannot collide with them.
        Object value[] = {
            (Short) (short) 9999
        };

        totalFilter.add(value);
    }

    /**
     * Parameterless step; every recipe that contains it supplies no HDR parameters.
     */
    private void setHDR(ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
            (Short) (short) 13
        };

        totalFilter.add(value);
    }

    /**
     * Stores con as Integer and bright as Float, in that order after the code. Values are not
     * range-checked: goldish passes 50 and one_day passes -20.
     */
    private void setConBright(int con, float bright, ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
                (Short) (short) 3,
                con,
                bright
        };

        totalFilter.add(value);
    }

    /**
     * Both values are boxed as Float and are not clamped.
     */
    private void setHueSaturation(float hue, float saturation, ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
            (Short) (short) 4, hue, saturation
        };

        totalFilter.add(value);
    }

    /**
     * Carries no curve data; only the code is stored.
     */
    private void setCurve(ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
            (Short) (short) 7
        };

        totalFilter.add(value);
    }

    /**
     * Appends the parameterless step {9}.
     */
    private void setBlur(ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
            (Short) (short) 9
        };

        totalFilter.add(value);
    }

    /**
     * Appends {8, amount}, with amount boxed as Float.
     */
    private void setVignetting(float amount, ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
            (Short) (short) 8, amount
        };

        totalFilter.add(value);
    }

    /**
     * Appends {0, opacity}, with opacity boxed as Float.
     */
    private void setGray(float opacity, ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
            (Short) (short) 0, opacity
        };

        totalFilter.add(value);
    }

    /**
     * Five elements: the code, Boolean isAuto, then percent, black and white boxed as Integer.
     */
    private void setHistogram(boolean isAuto, int percent, int black, int white, ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
                (Short) (short) 6,
                isAuto,
                percent,
                black,
                white
        };

        totalFilter.add(value);
    }

    /**
     * Channels are stored as Integer without clamping to 0 to 255.
     */
    private void setOverlayRGB(int red, int green, int blue, ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
                (Short) (short) 19,
                red,
                green,
                blue
        };

        totalFilter.add(value);
    }

    /**
     * Appends the parameterless step {20}.
     */
    private void setOverlaySelf(ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
            (Short) (short) 20
        };

        totalFilter.add(value);
    }

    /**
     * Parameterless. In every recipe here it is preceded by the 9999 marker.
     */
    private void setOverlayTexture(ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
            (Short) (short) 18
        };

        totalFilter.add(value);
    }

    /**
     * Same four-element layout as setOverlayRGB, but with code 22.
     */
    private void setScreenRGB(int red, int green, int blue, ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
                (Short) (short) 22,
                red,
                green,
                blue
        };

        totalFilter.add(value);
    }

    /**
     * Parameterless. In moody, mourning and illusion it is appended right after the marker.
     */
    private void setScreenTexture(ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
            (Short) (short) 21
        };

        totalFilter.add(value);
    }

    /**
     * Same four-element layout as the RGB overlay and screen helpers, with code 16.
     */
    private void setExclusion(int red, int green, int blue, ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
                (Short) (short) 16,
                red,
                green,
                blue
        };

        totalFilter.add(value);
    }

    /**
     * Appends {23, opacity}, with opacity boxed as Float.
     */
    private void setMakeUp(float opacity, ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
            (Short) (short) 23, opacity
        };

        totalFilter.add(value);
    }

    /**
     * Appends the parameterless step {14}.
     */
    private void setColorDodge(ArrayList<Object[]> totalFilter)
    {
        Object value[] = {
            (Short) (short) 14
        };

        totalFilter.add(value);
    }

    // the opacity argument is not stored; a fixed 0.9f is used instead
    private void setSoftLight(boolean isTexture, int color_r, int color_g, int color_b, float opacity, ArrayList<Object[]> totalFilter)
    {
        // Six elements: the code, Boolean isTexture, three Integer channels, then a Float.
        Object value[] = {
                (Short) (short) 27,
                isTexture,
                color_r,
                color_g,
                color_b,
                0.9f
        };
        totalFilter.add(value);
    }

    private void setLUT(String lutName, ArrayList<Object[]> totalFilter)
    {
        // The name is stored as passed. A null name would go into the array as null without an
        // error here.
        Object value[] = {
            (Short) (short) 31, lutName
        };

        totalFilter.add(value);
    }

    private void setClarity(ArrayList<Object[]> totalFilter)
    {
        // Parameterless step. clarity's recipe consists of this step alone.
        Object value[] = {
            (Short) (short) 32
        };

        totalFilter.add(value);
    }
}
