/*
 * Lists font files from the app's fonts asset folder as rows, each showing its file name without
 * extension drawn in that font, for one of three menus fixed at construction: all fonts, a
 * recommended list, or history. The lists and the selected font name are static, so every adapter
 * instance shares them. Building a RECOMMEND adapter rebuilds recommend and resets the selection
 * to the locale default. Callers change the selection through setFontName or
 * setSelectedFontPosition, and getView highlights each row whose file name begins the selected
 * name.
 */
package com.privodex.Moldiv.Deco.sub.Text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.R;

import java.io.IOException;
import java.util.Locale;

public class ListViewFontAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
	
	/**
	 * Menu codes passed to the constructor and to setSelectedFontPosition.
	 */
	public static final int ALL = 0;
	public static final int RECOMMEND = 1;
	public static final int HISTORY = 2;

	/**
	 * Full file name of the chosen font, shared by all instances; getView compares it with each
	 * row's name.
	 */
	public static String selected_font_name;
    private Context context;

    /**
     * Which list this instance shows, set once in the constructor.
     */
    private int menu;

    /**
     * Asset file names under the fonts folder, filled when an ALL adapter is created.
     */
    public static String[] fonts;

    /**
     * Read here but never assigned in this class; a first entry equal to "empty" marks it as
     * having nothing to show.
     */
    public static String[] history;

    /**
     * Holds the locale-specific fonts first, then all of recommend_all_list; each RECOMMEND
     * adapter rebuilds it.
     */
    public static String[] recommend;

    /**
     * 53 names shared by every locale; getView loads each one from the fonts asset folder.
     */
    public static String[] recommend_all_list = {"ABeeZee-Regular.ttf", "AmaticSC-Regular.ttf", "Asap-BoldItalic.ttf", "Astloch-Regular.ttf", "Bangers.ttf", "Blackout Sunrise.ttf", "Blackout Two AM.ttf", "BLANCH CAPS INLINE.ttf", "BLANCH CAPS LIGHT.ttf", "Calligraffitti-Regular.ttf",
                "ChelseaMarket-Regular.ttf", "Chunk.ttf", "CinzelDecorative.ttf", "Dancing Script.ttf", "DawningofaNewDay.ttf", "Effortless.ttf", "ExpletusSans-Regular.ttf", "Fanwood Text.otf", "Folkshadow.otf", "GrandHotel-Regular.ttf",
                "HomemadeApple.ttf", "Iceberg-Regular.ttf", "Impact Label Reversed.ttf", "JennaSue.ttf", "Journal.ttf", "Knewave.ttf", "KOMIKAX.ttf", "LeagueGothic-Regular.otf", "LeagueScript.otf", "Linden Hill.otf",
                "LobsterTwo-Regular.ttf", "Meddon.ttf", "MeriendaOne-Regular.ttf", "Monoton-Regular.ttf", "NovaFlat.ttf", "Orbitron Medium.ttf", "Ostrich Bold.ttf", "Pacifico.ttf", "PEANUTS.TTF", "PressStart2P.ttf",
                "Quicksand Dash.otf", "Quirky Nots.otf", "RacingSansOne-Regular.ttf", "Raleway Thin.ttf", "RockSalt.ttf", "Sequi regular.otf", "SixCaps.ttf", "Snickles.ttf", "Sniglet Regular.ttf", "SpecialElite.ttf", "UnifrakturMaguntia-Book.ttf",
                "Warnes-Regular.ttf", "Windsong.ttf"};

    public ListViewFontAdapter(Context context, int get_menu) {
    	mInflater = LayoutInflater.from(context);
        this.context = context;
        this.menu = get_menu;

        if (get_menu == ALL) {
            // all font load
            try {
                // If listing throws, the exception is swallowed and fonts keeps its previous
                // value, which is null if it was never loaded.
                fonts = context.getAssets().list("fonts");
            } catch (IOException e) {
            }
        } else if (get_menu == RECOMMEND) {
            // recommend font

            int index = 0;
            // Korean adds four fonts ahead of the shared list, so recommend has 57 entries and the
            // shared names start at index 4. Japanese adds two, for 55 entries, and any other
            // language gives 53.
            if (Common.language.equals(Locale.KOREAN.toString())) {
                recommend = new String[recommend_all_list.length + 4];
                recommend[0] = "NanumBrush.ttf";
                recommend[1] = "DaraeHand.ttf";
                recommend[2] = "BM-HANNA.otf";
                recommend[3] = "TetrisL.ttf";
                index = 4;

            } else if (Common.language.equals(Locale.JAPANESE.toString())) {
                recommend = new String[recommend_all_list.length + 2];
                recommend[0] = "RiiPopkaku_Regular.otf";
                recommend[1] = "Mutsuki.ttf";
                index = 2;

            } else {
                recommend = new String[recommend_all_list.length];
            }

            // Copies the shared list in after the locale fonts, then resets the selection, so
            // creating this adapter discards any earlier choice.
            setRecommendList(index);
            setDefaultFontPosition();

        }
    }

    /**
     * Picks the first locale font, which is recommend[0] for Korean and Japanese; otherwise it
     * picks Bangers.ttf, index 4 of the shared list.
     */
    public static void setDefaultFontPosition() {

        if (Common.language.equals(Locale.KOREAN.toString())) {
            selected_font_name = "NanumBrush.ttf";
        } else if (Common.language.equals(Locale.JAPANESE.toString())) {
            selected_font_name = "RiiPopkaku_Regular.otf";
        } else {
            selected_font_name = "Bangers.ttf";
        }
    }

    public void setFontName(String font_name) {
        selected_font_name = font_name;
    }

    /**
     * This menu uses the ALL, RECOMMEND and HISTORY numbering. Any value other than ALL or
     * RECOMMEND reads from history.
     */
    public void setSelectedFontPosition(int menu, int position) {

        // The menu parameter hides the field, so this reads the list named by the argument rather
        // than this instance's list; the position must be in range for that list.
        if (menu == ALL) {
            selected_font_name = fonts[position];
        } else if (menu == RECOMMEND) {
            selected_font_name = recommend[position];
        } else {
            selected_font_name = history[position];
        }
    }

    /**
     * Fills recommend from slot index onward; for example, with index 4 the 53 shared names land
     * in slots 4 to 56, so recommend must already have index plus 53 slots.
     */
    private void setRecommendList(int index) {
        int temp = index;
        for (int i = 0; i < recommend_all_list.length; i++) {
            recommend[temp] = recommend_all_list[i];
            temp++;
        }
    }

    @Override
    public int getCount() {
        // Gives -1 when the recommend or history list is null, when history holds the "empty"
        // marker, or for an unknown menu.
        if (menu == ALL) {
            return fonts.length;
        } else if (menu == RECOMMEND && recommend != null) {
            return recommend.length;
        } else if (menu == HISTORY && history != null && !history[0].equals("empty")) {
            return history.length;
        }

        return -1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates the row once and caches its two child views in a ViewHolder tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.text_font_listview_layout, null);
            holder = new ViewHolder();
            holder.text_font = (TextView) convertView.findViewById(R.id.text_font);
            holder.iv = (ImageView) convertView.findViewById(R.id.text_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Typeface tf = null;
        String font_name = null;
        if (menu == ALL) {
            // Loads a new Typeface from assets on each bind. The label is the file name up to its
            // first dot, so a name with no dot makes substring throw; for example, "Blackout Two
            // AM.ttf" shows as "Blackout Two AM ".
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts[position]);
            font_name = checkLocaleFont(fonts[position].substring(0, fonts[position].indexOf(".")));
            holder.text_font.setText(font_name);
            holder.text_font.setTypeface(tf);

            // selected font. color change
            if (selected_font_name.startsWith(fonts[position])) {
                // Orange marks the row whose name begins the selected name; the else branch resets
                // recycled rows to transparent.
                String color = "#ff9600";
                convertView.setBackgroundColor(Color.parseColor(color));
            } else {
                convertView.setBackgroundColor(0x00000000);
            }

        } else if (menu == RECOMMEND) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + recommend[position]);
            font_name = checkLocaleFont(recommend[position].substring(0, recommend[position].indexOf(".")));
            holder.text_font.setText(font_name);
            holder.text_font.setTypeface(tf);

            // Only recommended rows make the text_new image visible.
            holder.iv.setVisibility(View.VISIBLE);

            // selected font. color change
            if (selected_font_name.startsWith(recommend[position])) {
                String color = "#ff9600";
                convertView.setBackgroundColor(Color.parseColor(color));
            } else {
                convertView.setBackgroundColor(0x00000000);
            }

        } else {
            // With no history, or with the "empty" marker, the row is returned without its text,
            // font or background being set.
            if (history != null && !history[0].equals("empty")) {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + history[position]);
                font_name = checkLocaleFont(history[position].substring(0, history[position].indexOf(".")));
                holder.text_font.setText(font_name);
                holder.text_font.setTypeface(tf);

                // selected font. color change
                if (selected_font_name.startsWith(history[position])) {
                    String color = "#ff9600";
                    convertView.setBackgroundColor(Color.parseColor(color));
                } else {
                    convertView.setBackgroundColor(0x00000000);
                }
            }
        }

        holder.text_font.setGravity(Gravity.CENTER);
        return convertView;
    }

    /**
     * Replaces six Korean and Japanese font file prefixes with localized string resources and
     * keeps any other name as it is. Every result gets a trailing space, e.g. "Bangers" becomes
     * "Bangers ".
     */
    private String checkLocaleFont(String text_name) {
        String change_text = "";

        if (text_name.startsWith("BM-HANNA")) {
            change_text = context.getString(R.string.and_text_locale_font_hanna) + " ";

        } else if (text_name.startsWith("DaraeHand")) {
            change_text = context.getString(R.string.and_text_locale_font_darae) + " ";

        } else if (text_name.startsWith("NanumBrush")) {
            change_text = context.getString(R.string.and_text_locale_font_nanum) + " ";

        } else if (text_name.startsWith("TetrisL")) {
            change_text = context.getString(R.string.and_text_locale_font_tetris) + " ";

        } else if (text_name.startsWith("Mutsuki")) {
            change_text = context.getString(R.string.and_text_locale_font_mutsuki) + " ";

        } else if (text_name.startsWith("RiiPopkaku_Regular")) {
            change_text = context.getString(R.string.and_text_locale_font_RiiPopkaku) + " ";

        } else {
            change_text = text_name + " ";
        }

        return change_text;
    }

    /**
     * Holds the label and the text_new image of one inflated row, stored as that row's tag.
     */
    class ViewHolder {
        TextView text_font;
        ImageView iv;
    }

}
