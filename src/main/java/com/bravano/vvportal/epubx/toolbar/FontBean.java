/*
 * Serializable record of one reader font choice, with its URL, preview image, size, type, download
 * state and whether it is selected. The main constructor sets the download state from the type and
 * from whether the font file already exists locally. The boolean-only constructor makes a built-in
 * entry with empty URLs.
 */
package com.bravano.vvportal.epubx.toolbar;

import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.StringUtil;

import java.io.File;
import java.io.Serializable;

public class FontBean implements Serializable{
    public String url;
    public int type;//0 -- 内置字体
    public float fontSize;
    public String coverUrl;
    public int downloadStatus;//3 已下载
    public int downloadProgress;
    public boolean inUse;

    public FontBean(String url, float fontSize, String coverUrl, int type, boolean inUse) {
        this.url = url;
        this.type = type;
        this.fontSize = fontSize;
        this.coverUrl = coverUrl;
        // 2 is the starting state. It only becomes 3, with progress 100, for built-in fonts or
        // when the file found from the URL's file name exists; a failed lookup is printed and
        // leaves it at 2.
        this.downloadStatus = 2;
        this.inUse = inUse;

        if (this.type != 0) {
            try {
                File fontFile = FileTool.getEpubFontFileByUrl(StringUtil.getFileAllName(url));
                if (fontFile.exists()) {
                    downloadStatus = 3;
                    downloadProgress = 100;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            downloadStatus = 3;
            downloadProgress = 100;
        }
    }

    public FontBean(boolean inUse) {
        url = "";
        coverUrl = "";
        type = 0;
        this.inUse = inUse;
        downloadStatus = 3;
    }

    @Override
    public String toString() {
        return "FontBean{" +
                "type=" + type +
                ", inUse=" + inUse +
                '}';
    }
}
