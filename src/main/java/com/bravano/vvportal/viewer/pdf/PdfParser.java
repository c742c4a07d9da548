/*
 * Turns one book page, stored as a byte range in a shared body file plus a separate shell file,
 * into a readable PDF, then opens it with the native PDFDocument to build search data and render
 * page images. parsePdf and parseEpub merge through mergePdfFile, which rebuilds the shell with
 * FDCDocument, renames it to the temp path and can record an encrypt type for the page in the
 * viewer database. loadPdf reads that stored type back to choose the credentials passed to setFC
 * before opening. analysisPdf, preparePdfSearchFile and getPageRectBitmap each load a document,
 * work on page index 1 and then release it. The pdfDocument, pageWidth and pageHeight fields are
 * overwritten by each load, so calls on one instance must not overlap.
 */
package com.bravano.vvportal.viewer.pdf;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.SafetyFile.FDCDocument;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.exception.FontException;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.FontHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestParamWorker;
import com.bravano.vvportal.search.PDFSearchHelper;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.FileUtil;
import com.stspdf.PDFDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;

import net.lingala.zip4j.exception.ZipException;

public class PdfParser {

    /**
     * Replaced by every loadPdf call; the callers in this class release it with enforcementClear
     * and free once they finish.
     */
    private PDFDocument pdfDocument;

    /**
     * Page-1 size of the current document, set in analysisPdf; drawPage divides by these, so
     * getPage must only run after they are set for the same document.
     */
    private float pageWidth, pageHeight;

    /**
     * PDF解析
     *
     * @param bookshelfDBMP 书架数据库
     * @param viewerDBMP    阅读器数据库
     * @param bookId        书籍ID
     * @param pageNo        页码
     * @param pdfBodyFile   压缩文件
     * @param pdfBodyStart  压缩文件起始位置
     * @param pdfBodyEnd    压缩文件结束位置
     * @param pdfBodyTmpFile    PDF压缩文件
     * @param pdfTmpFile    PDF文件
     * @param pdfPageImageFile PDF页码图片
     * @param fontDir       字库路径
     * @param fontKey       解密字库KEY
     * @throws IOException
     * @throws ZipException
     * @throws SQLException
     * @throws FontException
     * @throws NullException
     */
    public boolean parsePdf(BookshelfDBMP bookshelfDBMP, ViewerDBMP viewerDBMP, String bookIdentifier, int bookId, int pageNo, File pdfBodyFile,
                            int pdfBodyStart, int pdfBodyEnd, File pdfBodyTmpFile, File pdfTmpFile, File pdfPageImageFile, String fontDir, boolean isRecordEncrypt, String fontKey) throws IOException, ZipException, SQLException, FontException, NullException {
        // 若PDF临时文件存在，直接解析PDF
        if (pdfTmpFile.exists()) {
            // An already merged temp file is reused as is, so no merge happens and the body and
            // shell files are not read.
            return analysisPdfHandler(bookshelfDBMP, viewerDBMP, bookIdentifier, bookId, pageNo, pdfBodyFile, pdfBodyStart, pdfBodyEnd, pdfBodyTmpFile, pdfTmpFile, pdfPageImageFile, fontDir, isRecordEncrypt, fontKey);
        }

        // 若PDF临时文件不存在，判断主键文件和PDF分页文件是否存在
        if (pdfBodyFile.exists() && pdfBodyTmpFile.exists()) {
            // 合并PDF，删除PDF临时分页文件
            if (!mergePdfFile(viewerDBMP, true, bookId, pageNo, pdfBodyFile, pdfBodyStart, pdfBodyEnd, pdfBodyTmpFile, pdfTmpFile, isRecordEncrypt)) {
                // Both inputs existed but the merge failed, either reading the body range, in
                // fileRebirth or in the final rename.
                throw new IOException("fail to merge pdf  bookId=" + bookId + "  pageNo=" + pageNo);
            }

            return analysisPdfHandler(bookshelfDBMP, viewerDBMP, bookIdentifier, bookId, pageNo, pdfBodyFile, pdfBodyStart, pdfBodyEnd, pdfBodyTmpFile, pdfTmpFile, pdfPageImageFile, fontDir, isRecordEncrypt, fontKey);
        }

        // Reached when there is no temp file and at least one input is missing; the message
        // reports only whether the body file exists.
        throw new IOException("pdf auth file or body file not exist  bookId=" + bookId + "  pageNo=" + pageNo + " authExists=" + pdfBodyFile.exists());
    }

    /**
     * PDF解析操作
     *
     * @param bookshelfDBMP     书架数据库
     * @param viewerDBMP        阅读器数据库
     * @param bookId            书籍ID
     * @param pageNo            页码
     * @param pdfBodyFile       压缩文件
     * @param pdfBodyStart      压缩文件起始位置
     * @param pdfBodyEnd        压缩文件结束位置
     * @param pdfBodyTmpFile    PDF压缩文件
     * @param pdfTmpFile        PDF文件
     * @param pdfPageImageFile  PDF页码图片
     * @param fontDir           字库路径
     * @param isRecordEncrypt   是否记录此页加密数据
     * @return                  PDF是否解析成功
     */
    private boolean analysisPdfHandler(BookshelfDBMP bookshelfDBMP, ViewerDBMP viewerDBMP, String bookIdentifier, int bookId, int pageNo, File pdfBodyFile, int pdfBodyStart, int pdfBodyEnd, File pdfBodyTmpFile, File pdfTmpFile, File pdfPageImageFile, String fontDir, boolean isRecordEncrypt, String fontKey) throws IOException, ZipException, SQLException, FontException, NullException {
        // 解析PDF分页内容，获取解析结果
        int result = analysisPdf(bookshelfDBMP, viewerDBMP, bookIdentifier, bookId, pageNo, pdfTmpFile.getAbsolutePath(), fontDir, pdfPageImageFile,fontKey);
        // analysisPdf returns the loader's error code, where 0 means the page opened and its
        // search data and image were produced.
        if (result == 0) {
            return true;
        } else if (result == 70107 || result == 70104) {
            // PDF文件被破坏
            mergePdfFile(viewerDBMP, true, bookId, pageNo, pdfBodyFile, pdfBodyStart, pdfBodyEnd, pdfBodyTmpFile, pdfTmpFile, isRecordEncrypt);

            // For these two codes the page is merged again from the body range and shell, and
            // analysis runs once more; analysisPdf already deleted the bad temp file. The re-merge
            // result is ignored, and only the second code decides. Any other nonzero code returns
            // false with no retry.
            return analysisPdf(bookshelfDBMP, viewerDBMP, bookIdentifier, bookId, pageNo, pdfTmpFile.getAbsolutePath(), fontDir, pdfPageImageFile,fontKey) == 0;
        }
        return false;
    }

    /**
     * Builds only the search files for one page, with no page image. Exceptions are logged, not
     * thrown, and the finally block frees the document. loadPdf nulls the field first, so a failed
     * load never frees a document left from an earlier call.
     */
    public void preparePdfSearchFile(BookshelfDBMP bookshelfDBMP, ViewerDBMP viewerDBMP, Book book, int bookId, int pageNo, String pdfBodyPath, String FontPath, String bookFontKey) {
        try {
            if (loadPdf(bookshelfDBMP, viewerDBMP, book, pageNo, pdfBodyPath, FontPath, bookFontKey) == 0) {
                // Every use in this class reads index 1 of the loaded file; pageNo only keys the
                // database record and the search files.
                pdfDocument.openPage(1);

                // getSearchJSON reads text from the open page, so openPage must come first.
                PdfParser.this.getSearchJSON(bookId, book.identifier, pageNo);
            }
        } catch (Exception e) {
            LogTool.error(e);
        } finally {
            if (pdfDocument != null) {
                pdfDocument.enforcementClear();
                pdfDocument.free();
            }
        }
    }

    /**
     * 解析PDF文件
     *
     * @param bookshelfDBMP     书架数据库
     * @param viewerDBMP        阅读器数据库
     * @param bookId            书籍ID
     * @param pageNo            页码
     * @param pdfBodyPath       PDF文件
     * @param fontDir           字库路径
     * @param pdfPageImageFile  PDF页码图片
     * @return                  解析错误代码
     * @throws IOException
     * @throws ZipException
     * @throws SQLException
     * @throws FontException
     * @throws NullException
     */
    private int analysisPdf(BookshelfDBMP bookshelfDBMP, ViewerDBMP viewerDBMP, String bookIdentifier, int bookId, int pageNo, String pdfBodyPath, String fontDir, File pdfPageImageFile,String fontKey) throws IOException, ZipException, SQLException, FontException, NullException {
        // Returns loadPdf's code unchanged, so 0 is success and anything else is the native open
        // error.
        int errorCode;
        // 载入PDF
        errorCode = loadPdf(bookshelfDBMP, viewerDBMP, bookId, pageNo, pdfBodyPath, fontDir,fontKey);
        if (errorCode == 0) {
            // Stored in the fields for drawPage's scale; the int copies in pageSize are truncated
            // toward zero.
            pageWidth = pdfDocument.getPageWidth(1);
            pageHeight = pdfDocument.getPageHeight(1);
            int[] pageSize=new int[]{(int)pageWidth,(int) pageHeight};
            // 打开PDF并获取各项参数
            pdfDocument.openPage(1);


            // 获取PDF搜索JSON文件
            getSearchJSON(bookId, bookIdentifier, pageNo);

            // getPage renders and saves the page image only if the image file does not exist yet.
            getPage(pdfPageImageFile, pageSize);
        } else {
            File pdfBodyFile = new File(pdfBodyPath);
            // Deleting the temp file on a failed open means the next parsePdf call cannot take the
            // reuse path and must merge again.
            if (pdfBodyFile.exists()) pdfBodyFile.delete();
        }
        // Runs on both branches, so the document is released whether or not the open succeeded.
        pdfDocument.enforcementClear();
        pdfDocument.free();

        return errorCode;
    }

    /**
     * 合并epub body壳和壳文件
     * @param viewerDBMP
     * @param epubBodyFile
     * @param epubTmpFile
     * @param epubEncryFile
     * @return
     */
    private boolean mergeEpubFile(ViewerDBMP viewerDBMP, File epubBodyFile, File epubTmpFile, File epubEncryFile) throws SQLException {
        // The whole body file is used as the range. Example: a 1000-byte body gives start 0 and
        // end 999, so 1000 bytes are read. Recording is off, so bookId and pageNo 0 are never
        // stored. The int cast limits the length to the int range.
        return mergePdfFile(viewerDBMP, false,0,0,epubBodyFile, 0, (int)epubBodyFile.length()-1, epubEncryFile, epubTmpFile,true);
    }

    /**
     * 合并PDF解析文件
     *
     * @param viewerDBMP        阅读器数据库
     * @param isRecordEncrypt   是否记录加密数据
     * @param bookId            书籍ID
     * @param pageNo            页码
     * @param pdfBodyFile       压缩文件
     * @param pdfBodyStart      压缩文件起始位置
     * @param pdfBodyEnd        压缩文件结束位置
     * @param pdfEncryptedFile  PDF压缩文件
     * @param pdfTmpFile        PDF文件
     * @param isNormal          为true时记录加密类型1，否则记录2
     * @return                  是否合并成功
     */
    private boolean mergePdfFile(ViewerDBMP viewerDBMP, boolean isRecordEncrypt, int bookId, int pageNo, File pdfBodyFile, int pdfBodyStart, int pdfBodyEnd, File pdfEncryptedFile, File pdfTmpFile, boolean isNormal) {
        // 从N个分发主键壳中提取M个分页主键
        int pdfEncryLength = pdfBodyEnd - pdfBodyStart + 1;
        // Sized to the inclusive range. Example: start 100 and end 199 give 100 bytes. An end
        // below start makes a negative size, which throws inside the try and sets len to -1.
        byte[] b = null;
        int len;
        {
            FileInputStream in = null;
            try {
                b = new byte[pdfEncryLength];
                in = new FileInputStream(pdfBodyFile);
                // Positions the stream at the range start. A single read fills the buffer, and
                // fileRebirth later receives b.length, not len.
                in.skip(pdfBodyStart);
                len = in.read(b);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while opening, skipping or reading is reported as -1 and handled
                // like end of stream below.
                len = -1;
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

        // 若加密数据从分发文件流中读取错误，直接返回
        if (len == -1 || b.length <= 0) {
            // The log names the shell path even though this failure comes from reading the body
            // file.
            LogTool.error(new IllegalStateException("pdf合并错误 分发数据不存在： pdfBodyPath=" + pdfEncryptedFile.getAbsolutePath()));
            return false;
        } else {
            // 若加密数据从分发文件流中读取正常，尝试合并
            FDCDocument fdc = new FDCDocument(pdfEncryptedFile.getAbsolutePath());
            // The body bytes are handed to the native document opened on the shell path; the
            // rebuilt file is then taken from that same path by the rename below.
            int code = fdc.fileRebirth(b, b.length);
            // Native resources are released before the code is checked, so both branches leave
            // nothing open.
            fdc.freeFildcrypt();
            // 若合并正常，记录加密数据，重命名PDF分页文件
            if (code == 0) {
                if (isRecordEncrypt) {
                    // Stores 1 or 2, which are the two non-default branches loadPdf takes for this
                    // page. The delete runs first so a re-merge replaces the page's record rather
                    // than adding another.
                    final int newValue = isNormal ? 1 : 2;
                    ViewerDAO.getInstance().deleteParserEncryptInfoByPageNo(viewerDBMP, bookId, pageNo);
                    ViewerDAO.getInstance().insertParserEncryptInfo(viewerDBMP, bookId, pageNo, newValue);
                }
                // The shell is moved, not copied, into the temp path. If the rename fails the
                // method returns false, but the encrypt record has already been written.
                return pdfEncryptedFile.renameTo(pdfTmpFile);
            } else {
                LogTool.error(new IllegalStateException("pdf合并错误：code=" + code + "  pdfBodyPath=" + pdfEncryptedFile.getAbsolutePath()));
                return false;
            }
        }
    }

    /**
     * 解析epub文件
     * epub不需要通过PdfParser类打开，因此不会生成相关的search文件
     * @param viewerDBMP
     * @param epubBodyFile
     * @param epubTmpFile
     * @param epubEncryFile
     * @return
     * @throws IOException
     * @throws SQLException
     */
    public boolean parseEpub(ViewerDBMP viewerDBMP, File epubBodyFile, File epubTmpFile, File epubEncryFile)
            throws IOException, SQLException {
        // An existing merged file counts as success, with no check of its contents.
        if (epubTmpFile.exists()) {
            return true;
        } else {
            // Both the body and the shell must exist; otherwise an IOException is thrown rather
            // than returning false.
            if (epubBodyFile.exists() && epubEncryFile.exists()) {
                if (!mergeEpubFile(viewerDBMP, epubBodyFile, epubTmpFile, epubEncryFile)) {
                    throw new IOException("fail to merge Epub ");
                }
                return true;
            } else {
                throw new IOException("epub auth file or body file not exist  ");
            }
        }
    }

    /**
     * 载入PDF
     *
     * @param bookshelfDBMP     书架数据库
     * @param viewerDBMP        阅读器数据库
     * @param book              书籍实体类
     * @param pageNo            页码
     * @param pdfBodyPath       PDF文件
     * @param fontDir           字库路径
     * @param bookFontKey       字库KEY
     * @return                  错误代码
     * @throws FontException
     * @throws SQLException
     * @throws ZipException
     * @throws IOException
     * @throws NullException
     */
    private int loadPdf(BookshelfDBMP bookshelfDBMP, ViewerDBMP viewerDBMP, Book book, int pageNo, String pdfBodyPath, String fontDir, String bookFontKey) throws FontException, SQLException, ZipException, IOException, NullException {
        // Delegates with book.id, so book must not be null here.
        return loadPdf(bookshelfDBMP, viewerDBMP, book, book.id, pageNo, pdfBodyPath, fontDir,bookFontKey);
    }

    /**
     * 载入PDF
     *
     * @param bookshelfDBMP     书架数据库
     * @param viewerDBMP        阅读器数据库
     * @param bookId            书籍ID
     * @param pageNo            页码
     * @param pdfBodyPath       PDF文件
     * @param fontDir           字库路径
     * @param bookFontKey       字库KEY
     * @return                  错误代码
     * @throws IOException
     * @throws ZipException
     * @throws SQLException
     * @throws FontException
     * @throws NullException
     */
    private int loadPdf(BookshelfDBMP bookshelfDBMP, ViewerDBMP viewerDBMP, int bookId, int pageNo, String pdfBodyPath, String fontDir, String bookFontKey) throws IOException, ZipException, SQLException, FontException, NullException {
        // Passes a null book; the full overload looks the book up only when the stored type is 1.
        return loadPdf(bookshelfDBMP, viewerDBMP, null, bookId, pageNo, pdfBodyPath, fontDir, bookFontKey);
    }

    /**
     * 载入PDF
     *
     * @param bookshelfDBMP     书架数据库
     * @param viewerDBMP        阅读器数据库
     * @param book              书籍实体类
     * @param bookId            书籍ID
     * @param pageNo            页码
     * @param pdfBodyPath       PDF文件
     * @param fontDir           字库路径
     * @param bookFontKey       字库KEY
     * @return                  错误代码
     * @throws IOException
     * @throws ZipException
     * @throws SQLException
     * @throws FontException
     * @throws NullException
     */
    private int loadPdf(BookshelfDBMP bookshelfDBMP, ViewerDBMP viewerDBMP, Book book, int bookId, int pageNo, String pdfBodyPath, String fontDir, String bookFontKey) throws IOException, ZipException, FontException, NullException {
        // Cleared first so that if font setup throws, callers' null checks skip freeing a document
        // from an earlier load.
        pdfDocument = null;
        // Base fonts are registered globally and the book font prepared before the document is
        // created, which is the order these calls appear in.
        String fontBaseKey = FontHelper.makeSureBaseFont(true);
        PDFDocument.initFontFileResource(fontBaseKey + "/0", '/'); // 字体KEY，分隔符
        FontHelper.makeSureBookFont(fontDir, bookFontKey, bookId);
        // 初始化pdf
        pdfDocument = new PDFDocument(false);
        pdfDocument.setFontFilePath(fontDir + "/"); // 字库路径
        int key;
        String fcKey = "";
        String bookKey = "";
        String dtApple = "";
        // A stored record supplies two values: index 0 as the dtApple seed and index 1 as the
        // type. A missing record or one of another length falls back to type 0.
        Long[] encryInfo = ViewerDAO.getInstance().getPdfPageEncryptInfo(viewerDBMP, bookId, pageNo);
        if (encryInfo != null && encryInfo.length == 2) {
            dtApple = encryInfo[0].toString();
            key = encryInfo[1].intValue();
        } else {
            key = 0;
        }
        // Type 2 uses the app token, with the stored seed transformed by
        // RequestParamWorker.getDTHelios.
        if (key == 2) {
            fcKey = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1});
            bookKey = VVPApplication.instance.appInfo.appToken;
            dtApple = RequestParamWorker.getDTHelios(dtApple);
        } else if (key == 1) {
            // The book is fetched from the databases only when it was not passed in and both
            // database handles exist.
            if (book == null && bookshelfDBMP != null && viewerDBMP != null) {
                book = BookStoreAndSetDAO.getInstance().getBookWithoutDownloadInfo(bookshelfDBMP, viewerDBMP, bookId);
            }

            if (book != null) {
                bookKey = book.identifier;
                fcKey = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1});
            } else {
                fcKey = "";
                bookKey = "";
            }

            dtApple = bookKey;
        } else {
            // Default for type 0 or any other value: the app token with an empty dtApple, the same
            // token as type 2.
            fcKey = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1});
            bookKey = VVPApplication.instance.appInfo.appToken;
            dtApple = "";
        }
        pdfDocument.setFC(fcKey, bookKey, dtApple);
        // A nonzero code is logged and returned, but the document is not freed here; every caller
        // frees it.
        int eorroCode = pdfDocument.open(pdfBodyPath);
        if (eorroCode != 0) {
            LogTool.error(new IllegalStateException("pdf 解析错误：" + eorroCode + "  pdfPath=" + pdfBodyPath));
        }
        return eorroCode;
    }

    /**
     * 获取PDF搜索JSON文件
     *
     * @param bookId            书籍ID
     * @param bookIdentifier    书籍IDENTIFIER
     * @param pageNo            页码
     */
    private void getSearchJSON(int bookId, String bookIdentifier,int pageNo) {
        // Both files are rebuilt together when either one is missing, so a lone JSON or DB file is
        // never kept.
        File searchJSONFile = FileTool.getSearchJSONFile(bookId, pageNo);
        File searchDBFile = FileTool.getSearchDBFile(bookId);

        boolean jsonExist = searchJSONFile.exists();
        boolean dbExist = searchDBFile.exists();

        if (!jsonExist || !dbExist) {
            // Both are removed before parsing, so a failed or empty extraction leaves neither file
            // behind.
            PDFSearchHelper.deleteSearchFile(searchJSONFile, searchDBFile);

            // Index 1 matches the single page opened by the callers; an empty result also clears
            // the files.
            String dataFormPage = pdfDocument.extractTextJSON(1);
            if (!TextUtils.isEmpty(dataFormPage)) {
                int ret = PDFSearchHelper.parsePDFAnalysisJson(dataFormPage, searchJSONFile, searchDBFile, pageNo, bookId, bookIdentifier);
                // A nonzero parser result also removes both files, so only a complete pair
                // remains.
                if (ret != 0) {
                    PDFSearchHelper.deleteSearchFile(searchJSONFile, searchDBFile);
                }
            } else {
                PDFSearchHelper.deleteSearchFile(searchJSONFile, searchDBFile);
            }
        }
    }

    /**
     * Fits the page inside the screen and keeps its aspect ratio. Example: screen 1080x1920 (ratio
     * 0.5625) and page 600x800 (ratio 0.75); the screen is narrower, so width binds: scale 1.8
     * gives a 1080x1440 bitmap.
     */
    private void getPage(File pdfPageImageFile,int pdfPageSize[]){
        if(!pdfPageImageFile.exists()){
            int width=DimensionTool.getWidthPX();
            int height=DimensionTool.getHeightPX();

            float sWidth=(float)width;
            float sMarginHeight=(float)height;
            Bitmap bitmap=null;

            // A page wider in ratio than the screen fills the width. Otherwise height fills and
            // width is scaled, for example a 600x1200 page on 1080x1920 gives scale 1.6 and a
            // 960x1920 bitmap.
            if(sWidth/sMarginHeight<(float) pdfPageSize[0]/ pdfPageSize[1]){//standard width
                float scale=sWidth/ pdfPageSize[0];
                bitmap=drawPage(width,(int)(scale* pdfPageSize[1]),width,(int)(scale* pdfPageSize[1]));

            }else{
                float scale=sMarginHeight/ pdfPageSize[1];
                bitmap=drawPage((int)(scale* pdfPageSize[0]),height,(int)(scale* pdfPageSize[0]),height);
            }
            // The key comes from DemoTool and is passed to saveJpgFile with the image.
            String key = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34,12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
            // A null bitmap, from a zero computed size, leaves the image file absent, so a later
            // call tries again.
            if(bitmap!=null){
                FileUtil.saveJpgFile(pdfPageImageFile.getAbsolutePath(),bitmap,key);
            }
        }
    }

    //scale: target width / source width
    private Bitmap drawPage(int standardWidth,int standardHeight,int bitmapWidth,int bitmapHeight) {
        // A zero or negative size returns null, which getPage treats as nothing to save.
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,Bitmap.Config.ARGB_8888);
            float scaleX=standardWidth/pageWidth;
            float scaleY=standardHeight/pageHeight;
            // Taking the smaller scale keeps the drawing inside the bitmap when truncation makes
            // the two ratios differ. Example: 1080/600 and 1440/800 are both 1.8.
            float scale=scaleX<scaleY?scaleX:scaleY;
            //获得一个bitmap,并画出指定页的内容
            pdfDocument.drawPage(1,scale, 0, 0, bitmap);
            return bitmap;
        }
        return null;
    }

    /**
     * Maps a rectangle given in view coordinates onto the page scaled to fit that view, draws only
     * that region, then resizes it to the target size. A negative origin or an empty target
     * returns null before any load.
     */
    public Bitmap getPageRectBitmap(BookshelfDBMP bookshelfDBMP, ViewerDBMP viewerDBMP, int bookId, int pageNo, String pdfBodyPath, String bookFontPath, int viewWidth, int viewHeight,
                             int rectX, int rectY, int targetWidth, int targetHeight, String bookFontKey) {
        Bitmap bitmap=null;
        if (rectX<0||rectY<0||targetWidth<1||targetHeight<1) {
            return bitmap;
        }
        boolean loadPdf=false;
        try{
           // Uses the bookId overload, so the book is looked up only if the stored type is 1. Any
           // exception frees the document and returns null.
           int result=loadPdf(bookshelfDBMP, viewerDBMP, bookId, pageNo, pdfBodyPath, bookFontPath, bookFontKey);
            if(result==0){
                loadPdf=true;
            }
        }catch (Exception e){
            if (pdfDocument != null) {
                pdfDocument.enforcementClear();
                pdfDocument.free();
            }
            e.printStackTrace();
            return bitmap;
        }
        if(loadPdf){
            // These locals hide the fields, so pageWidth and pageHeight in the fields keep their
            // earlier values.
            int pageWidth=pdfDocument.getPageWidth(1);
            int pageHeight=pdfDocument.getPageHeight(1);

            float scaleW=viewWidth/(float)pageWidth;
            float scaleH=viewHeight/(float)pageHeight;
            float scale=scaleW<scaleH?scaleW:scaleH;

            float pageScaledWidth=pageWidth*scale;
            float pageScaledHeight=pageHeight*scale;

            // Example: view 1000x1000, page 500x800: scaleW 2 and scaleH 1.25 give scale 1.25, a
            // 625x1000 scaled page; rectX 200 maps to 625*200/1000 = 125.
            int rectLeft=(int)(pageScaledWidth*rectX/(float)viewWidth);
            int rectTop=(int)(pageScaledHeight*rectY/(float)viewHeight);

            // Same mapping for size. Example: targetWidth 400 in the view above becomes 250 source
            // pixels, later scaled back to 400.
            int rectTemSourceWidth=(int)(pageScaledWidth*targetWidth/(float)viewWidth);
            int rectTempSourceHeight=(int)(pageScaledHeight*targetHeight/(float)viewHeight);

            pdfDocument.openPage(1);//open page
            // ARGB_4444 is used here, unlike the ARGB_8888 page image in drawPage.
            bitmap=Bitmap.createBitmap(rectTemSourceWidth,rectTempSourceHeight,Bitmap.Config.ARGB_4444);
            // Negative offsets shift the page so the rectangle's top-left corner lands at the
            // bitmap origin, and only that region is drawn.
            pdfDocument.drawPage(1,scale,-rectLeft,-rectTop,bitmap);
            // The document is released before resizing, since the bitmap already holds the drawn
            // pixels.
            pdfDocument.enforcementClear();
            pdfDocument.free();
            if(bitmap!=null){
                // Stretches the source-sized region to exactly targetWidth by targetHeight with
                // filtering.
                bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            }
            return bitmap;
        }else{
            // A nonzero open still leaves a created document in the field, because loadPdf creates
            // it before opening, so it is freed here.
            pdfDocument.enforcementClear();
            pdfDocument.free();
            return bitmap;
        }
    }
}
