/*
 * Keeps a recent-fonts list in the SQLite table that menu 300 selects. onGetFontHistory reads each
 * stored fontName in reverse cursor order and publishes the array to ListViewFontAdapter.history.
 * An empty table publishes a single "empty" entry instead. onSaveFontHistory drops the first
 * returned row once the table holds 20 or more rows. It then deletes and reinserts the given name,
 * so the name appears only once.
 */
package com.privodex.Moldiv.Edit.sub;

import android.content.Context;
import android.database.Cursor;

import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.Text.ListViewFontAdapter;
import com.privodex.Moldiv.SQLlite;

public class FontHistoryListener implements TextLayout.GetFontHisgoryListener,
        TextLayout.SaveFontHisgoryListener {

    Context context;
    public FontHistoryListener(Context ctx)
    {
        context = ctx;
    }
    
    @Override
    public void onGetFontHistory() {
        // 데이터 어댑터에 설치 하기전(폰트 정보를 고른다음)에 최근 사용 폰트 배열을 만들기 위한 작업을 한다.
        
        SQLlite sql = new SQLlite(context);
        sql.setMenu(300);
        sql.openDb();
        sql.createT();
        
       
        Cursor c = sql.db.rawQuery("SELECT " + "fontName" + " FROM " + sql.TNAME, null);
        int count_his = c.getCount();
        
        // The array is sized to the row count, so the loop below fills it exactly.
        String[] fonts_history = new String[count_his]; 
        int i=0;
        
        if( c != null){
            // Walking from the last row back to the first puts the row returned last at index 0.
            if(c.moveToLast())
            {
                do{
                    fonts_history[i] = c.getString(c.getColumnIndex("fontName"));
                    i++;
                }while(c.moveToPrevious());
                c.close();
                sql.closeDb();
                ListViewFontAdapter.history = fonts_history;
            }else{
                c.close();
                sql.closeDb();
                fonts_history = new String[1];
                fonts_history[0] = "empty";
                ListViewFontAdapter.history = fonts_history;
            }
        }
    }

    @Override
    public void onSaveFontHistory(String font_name) {
        if( font_name != null && !font_name.isEmpty() )
        {
            SQLlite sql = new SQLlite(context);
            sql.setMenu(300);
            if( sql.openDb() ){
                sql.createT();
            }
            
            Cursor c = sql.db.rawQuery("SELECT fontName FROM " + sql.TNAME, null);
        
            // Greater than 19 means at least 20 rows, so removing one row makes room for the
            // insert below.
            if( c.getCount() > 19){ // 최근폰트가 20개 이상이면 젤 오래된 폰트 삭제
                if( c != null){
                    if(c.moveToFirst()){
                        sql.deleteD(0, c.getString(c.getColumnIndex("fontName") ) );
                    }
                }
            }
            c.close();
            // Deleting the name before inserting it keeps a reused font from being stored twice.
            sql.deleteD(0, font_name);
            sql.insertD(0, font_name);

            sql.closeDb();
        }
    }    
}
