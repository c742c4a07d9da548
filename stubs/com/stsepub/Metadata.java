// 代替出版方 EPUB 解析库 com.stsepub 的 Metadata：图书元数据，由 EPUBNativeClass.getEpubMetadata 按 OPF 的 <metadata> 填写。
package com.stsepub;

public class Metadata {
    public String m_szTitle;
    public String m_szCreator;
    public String m_szPublisher;
    public String m_szLanguage;
    public String m_szIdentifier;
}
