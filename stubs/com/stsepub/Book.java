// 代替出版方 EPUB 解析库 com.stsepub 的 Book：当前打开的 EPUB 的全部章节路径。
package com.stsepub;

import java.util.ArrayList;

public class Book {

    // 按 spine 顺序，每项是章节文件相对于其目录（EPUBNativeClass.getBaseFileDir）的路径
    public ArrayList<String> getSectionPaths() {
        return EPUBNativeClass.getSectionPaths();
    }
}
