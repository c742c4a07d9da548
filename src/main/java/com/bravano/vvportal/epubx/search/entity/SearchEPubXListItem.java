/*
 * Holds one search hit: chapter number, chapter title, page label and result text. Hits sort by
 * chapter and then by a number parsed from the page label. The second constructor builds an entry
 * carrying a not-found message for a keyword instead of a hit.
 */
package com.bravano.vvportal.epubx.search.entity;

import com.bravano.vvportal.epubx.util.PreTreamentFile;

import java.io.Serializable;

/**
 * 数据对象
 */
public class SearchEPubXListItem implements Serializable, Comparable<SearchEPubXListItem> {

   private int mChapterNum;
   private String mChapterTitle;
   private String mPageNum;
   private CustomSpannableStringBuilder mResultText;
   private int mAltSequenceNum;

   /**
    * 根据章节和页码信息锁定某一个搜索结果里面的内容
    */
   public SearchEPubXListItem(int chapterNum,  String chapterTitle, String pageNum, CustomSpannableStringBuilder text) {
      // pageNum needs at least five characters followed by an integer, or substring or parseInt
      // throws; if the text after the first five characters is "12", the sequence number is 12.
      mChapterNum = chapterNum;
      mChapterTitle = chapterTitle;
      mPageNum = pageNum;
      mResultText = text;

      /**
       * chapterNum 和 pageNum 是用来排序的
       *
       * 把pageNum的字符串转换成排序用的数字
       */
      mAltSequenceNum = Integer.parseInt(mPageNum.substring(5));
   }

   public SearchEPubXListItem(String keyWord) {
      // mAltSequenceNum stays 0 and the title null, so in sorting this entry ranks as chapter 0,
      // sequence 0; the text comes from passing the keyword and a message quoting it to
      // PreTreamentFile.highLightText.
      mChapterNum = 0;
      mPageNum = "";
      mResultText = PreTreamentFile.highLightText(keyWord,  "很抱歉没有找到\"" + keyWord + "\"相关的内容");
   }

   public String getPageNum() {
      return mPageNum;
   }

   public void setPageNum(String pageNum) {
      mPageNum = pageNum;
   }

   public int getChapterNum() {
      return mChapterNum;
   }

   public void setChapterNum(int chapterNum) {
      mChapterNum = chapterNum;
   }

   public String getChaptertTitle() {
      return mChapterTitle;
   }

   public void setChaptertTitle(String chaptertTitle) {
      mChapterTitle = chaptertTitle;
   }

   public CustomSpannableStringBuilder getItem() {
      return mResultText;
   }

   public void setItem(CustomSpannableStringBuilder item) {
      this.mResultText = item;
   }

   @Override
   public int compareTo(SearchEPubXListItem another) {
      // Ascending by chapter, then by sequence: (2, 9) sorts before (3, 1), and (3, 4) before (3,
      // 7).
      if(this.mChapterNum == another.mChapterNum){
         return this.mAltSequenceNum - another.mAltSequenceNum;

      }else{
         return this.mChapterNum - another.mChapterNum;
      }
   }

}
