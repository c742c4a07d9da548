/*
 * ArrayAdapter that shows search results as list rows, each with the result text and a chapter
 * label. It keeps its own list, mSearchItem, which the constructor and addSearchItem fill and
 * clearOldSearchData empties, and which getCount, getItem and getView read. The list handed to the
 * superclass is copied into it, so counts and rows come from mSearchItem. getStartChapterNum and
 * getEndChapterNum report the chapter numbers of the first and last stored items.
 */
package com.bravano.vvportal.epubx.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.epubx.search.entity.SearchEPubXListItem;

import java.util.ArrayList;

/**
 * 搜索结果的适配器
 */
public class SearchAdapter extends ArrayAdapter<SearchEPubXListItem> {
   private LayoutInflater mInflater;
   private Context mContext;
   private int mPageCount;//这里存的实际上是搜索结果显示的最后一页

   private ArrayList<SearchEPubXListItem> mSearchItem;


   public SearchAdapter(Context context, int listRowId, ArrayList<SearchEPubXListItem> sItems) {
      super(context, listRowId, sItems);
      mContext = context;
      mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if(mSearchItem == null){
         mSearchItem = new ArrayList<SearchEPubXListItem>();
      }
      // Copies the initial items so that later adds and clears act on mSearchItem alone.
      addSearchItem(false, sItems);
   }

   public void setSearchEndPage(int pageCount){
      mPageCount = pageCount;
   }

   /**
    * 在开始新的搜索的时候要清空原有数据
    */
   public void clearOldSearchData(){
      if(mSearchItem != null && !mSearchItem.isEmpty()){
         mSearchItem.clear();
      }
   }
   /**
    * With addHeadOrFoot true the items go before the existing ones, otherwise after them; null or
    * empty input is ignored. Nothing is notified here, so the list view only updates once the
    * caller notifies the adapter.
    */
   public void addSearchItem(boolean addHeadOrFoot, ArrayList<SearchEPubXListItem> sItems){
	   if(sItems == null || sItems.size() == 0){
		   return;
	   }
	   if(addHeadOrFoot){
		   mSearchItem.addAll(0, sItems);
	   }else{
		   mSearchItem.addAll(sItems);
	   }
   }

    /**
     * 取得指定索引值的对象
     */
   public SearchEPubXListItem getSearchItem(int position){
	   // Out-of-range positions give null instead of throwing.
	   if(position < 0 || position >= mSearchItem.size()){
		   return null;
	   }
	   return mSearchItem.get(position);
   }

   public int getStartChapterNum(){
	   // An empty list yields 0 for both ends; items from chapters 3, 3 and 5 give start 3 and end
	   // 5.
	   if(mSearchItem == null || mSearchItem.isEmpty()){
		   return 0;
	   }else{
		   return mSearchItem.get(0).getChapterNum();
	   }
   }

   public int getEndChapterNum(){
	   if(mSearchItem == null || mSearchItem.isEmpty()){
		   return 0;
	   }else{
		   return mSearchItem.get(mSearchItem.size() - 1).getChapterNum();
	   }
   }

    /**
     * Adapter类自带的方法--以下所有的
     */
    @Override
    public int getCount() {
        return mSearchItem.size();
    }

    @Override
    public SearchEPubXListItem getItem(int position) {
        if(mSearchItem != null){
            return mSearchItem.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View v = convertView;
        ViewHolder holder;
        if(v == null){
            holder = new ViewHolder();
            // Inflating with no parent means layout params from the XML root are not applied; the
            // found views are cached in a ViewHolder tag so reused rows skip findViewById.
            v = mInflater.inflate(R.layout.viewer_item_search_epubx_result, null);
            holder.result = (TextView)v.findViewById(R.id.resultx);
            holder.chapterName = (TextView)v.findViewById(R.id.chaptername);
            v.setTag(holder);
        }else{
            holder = (ViewHolder)v.getTag();
        }

        SearchEPubXListItem item = getItem(position);
        holder.result.setText(item.getItem());
        holder.pageNum = item.getPageNum();
        // The label is the chapter prefix text followed by the number, so chapter 4 shows as 章节4.
        holder.chapterName.setText("章节" + item.getChapterNum());
        return v;
    }

    private static class ViewHolder{
        TextView result;
        TextView chapterName;
        String pageNum;
    }
}
