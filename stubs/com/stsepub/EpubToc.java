// 代替出版方 EPUB 解析库 com.stsepub 的 EpubToc：目录中的一项（取自 NCX 或 EPUB3 的 nav 文档，按阅读顺序平铺）。
package com.stsepub;

public class EpubToc {
    // 目录顺序，从1开始
    public int m_nPlayOrder;
    // 所在章节（spine 序号，从1开始；不在 spine 中时为0）
    public int m_nChapter;
    // 目录文字，没有时为 null
    public String m_szText;
    // 章节内锚点，如 "#sec1"；没有时为空串
    public String m_szAnchor;
    // 层级，从1开始
    public int m_nLevel;
}
