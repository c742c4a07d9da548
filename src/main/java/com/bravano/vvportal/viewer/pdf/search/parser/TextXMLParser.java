/*
 * Reads page XML from an input stream with one shared XmlPull parser. getPageContent joins the
 * Content attribute of every Text element into one string. getSearchRectResult fills a Text model
 * with the page's MediaBox rectangle and with the rect of each Tc element whose site is among the
 * model's search sites. Both methods restart the same parser with setInput, so one instance parses
 * one stream at a time. Both close the stream they are given, even after a parse error, and print
 * rather than throw any XmlPull or I/O exception.
 */
package com.bravano.vvportal.viewer.pdf.search.parser;

import android.graphics.RectF;

import com.bravano.vvportal.search.model.Text;
import com.bravano.vvportal.util.NumberValidationUtil;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TextXMLParser {
    private XmlPullParser xpp;

    public TextXMLParser() {
        XmlPullParserFactory factory;
        try {
            factory = XmlPullParserFactory.newInstance();
            xpp = factory.newPullParser();
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns null only for a null stream. Otherwise it returns the joined text, which is empty
     * when no Text element has a Content attribute, and which holds whatever was gathered before
     * an exception stopped the loop.
     */
    public String getPageContent(InputStream in) {
        if (in == null) return null;

        StringBuilder pageContent = new StringBuilder();

        try {
            xpp.setInput(in, "UTF-8");
            int eventType = xpp.getEventType();



            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if ("Text".equals(name)) {
                        int countAttr = xpp.getAttributeCount();
                        for (int i = 0; i < countAttr; i++) {
                            String aName = xpp.getAttributeName(i);
                            String aVaule = xpp.getAttributeValue(i);
                            if ("Content".equals(aName)) {
                                pageContent.append(replaceXmlIllegalCharacters(aVaule));
                                break;
                            }
                        }
                    }
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return pageContent.toString();
    }

    /**
     * Returns nothing: results go into text through setPageRect and getTextRectMap, so the caller
     * reads them from the model afterwards.
     */
    public void getSearchRectResult(InputStream in, Text text) {
        if (in == null || text.getSearchSites() == null) return;

        try {
            xpp.setInput(in, "UTF-8");
            int eventType = xpp.getEventType();



            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if ("Page".equals(name)) {
                        int countAttr = xpp.getAttributeCount();
                        for (int i = 0; i < countAttr; i++) {
                            String aName = xpp.getAttributeName(i);
                            String aVaule = xpp.getAttributeValue(i);
                            if ("num".equals(aName)) {
                                // the page number attribute is ignored
                            } else if ("MediaBox".equals(aName)) {
                                // Each Page element overwrites the page rectangle, so the last one
                                // read before the loop stops is kept.
                                RectF pageRect = getRectF(aVaule);
                                text.setPageRect(pageRect);
                            }
                        }

                    } else if ("Tc".equals(name)) {
                        int site = 0;
                        RectF rect = null;

                        int countAttr = xpp.getAttributeCount();
                        for (int i = 0; i < countAttr; i++) {
                            String aName = xpp.getAttributeName(i);
                            String aVaule = xpp.getAttributeValue(i);

                            if ("site".equals(aName)) {
                                if (NumberValidationUtil.isNatureNumber(aVaule)) {
                                    site = Integer.parseInt(aVaule);
                                } else site = 0;

                                // A site outside the searched set ends this element's attribute
                                // loop, so a rect after it is never stored.
                                if (!text.getSearchSites().contains(site)) break;
                            } else if ("rect".equals(aName)) {
                                rect = getRectF(aVaule);
                            }

                            // Checked after every attribute, so the entry is stored whichever
                            // order site and rect appear in. For site="5" rect="1,2,3,4" with
                            // sites {5}, the map gets 5 mapped to that rectangle.
                            if (site != 0 && rect != null) text.getTextRectMap().put(site, rect);
                        }
                    }
                }

                // With sites {5} and one entry stored, 1 == 1 ends the walk before the next event.
                // An empty site set matches an empty map at once, so nothing past the first event
                // is read.
                if (text.getTextRectMap().size() == text.getSearchSites().size()) break;
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String replaceXmlIllegalCharacters(String aString) {
        // Turns both escaped ampersand forms into "&" and drops line breaks. The patterns hold no
        // regex metacharacters, so replaceAll matches them literally; "A &amp; B\n" becomes "A &
        // B".
        return aString.replaceAll("&#38;", "&").replaceAll("&amp;", "&").replaceAll("\n", "").replaceAll("\r", "");
    }

    private RectF getRectF(String rectStr) {
        // Expects four comma-separated values in left, top, right, bottom order. Each value the
        // number check accepts is parsed as an int and any other becomes 0, so "10,20,x,40" gives
        // 10, 20, 0, 40 when the digits pass the check.
        String[] rects = rectStr.split(",");
        RectF rectF = new RectF();

        rectF.left = NumberValidationUtil.isNatureNumber(rects[0]) ? Integer.parseInt(rects[0]) : 0;
        rectF.top = NumberValidationUtil.isNatureNumber(rects[1]) ? Integer.parseInt(rects[1]) : 0;
        rectF.right = NumberValidationUtil.isNatureNumber(rects[2]) ? Integer.parseInt(rects[2]) : 0;
        rectF.bottom = NumberValidationUtil.isNatureNumber(rects[3]) ? Integer.parseInt(rects[3]) : 0;

        return rectF;
    }
}
