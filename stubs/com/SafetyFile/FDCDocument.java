// 代替出版方原生库 com.SafetyFile.FDCDocument（分页文件去头保护，头部另行分发）。
// 方案：受保护文件 = "FDC1" + 头长度(4 字节大端) + 头的 CRC32(4 字节大端) + 去掉头后的其余内容；
// fileRebirth 校验分发来的头（长度与 CRC32）后把它放回原处，还原出完整文件。makeShell 是其逆运算。
package com.SafetyFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

public class FDCDocument {
    private static final byte[] MAGIC = "FDC1".getBytes(StandardCharsets.US_ASCII);

    private String path;

    public FDCDocument(String path) {
        this.path = path;
    }

    /**
     * @return 0 成功；-1 文件不可读；-2 不是受保护文件；-3 头不匹配；-4 写入失败
     */
    public int fileRebirth(byte[] head, int len) {
        if (path == null || head == null || len < 0 || len > head.length) return -1;
        File file = new File(path);
        File tmp = new File(path + ".fdc");
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] magic = new byte[MAGIC.length];
            in.readFully(magic);
            if (!Arrays.equals(magic, MAGIC)) return -2;
            int headLen = in.readInt();
            int headCrc = in.readInt();
            if (headLen != len || headCrc != crc(head, len)) return -3;
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(head, 0, len);
                copy(in, out);
            } catch (IOException e) {
                tmp.delete();
                return -4;
            }
        } catch (IOException e) {
            return -1;
        }
        if (!file.delete() || !tmp.renameTo(file)) {
            tmp.delete();
            return -4;
        }
        return 0;
    }

    public void freeFildcrypt() {
        path = null;
    }

    // 逆运算：把 src 的前 headLen 字节取出（返回，供另行分发），其余写成受保护文件 shell
    public static byte[] makeShell(File src, File shell, int headLen) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(src));
             DataOutputStream out = new DataOutputStream(new FileOutputStream(shell))) {
            byte[] head = new byte[headLen];
            in.readFully(head);
            out.write(MAGIC);
            out.writeInt(headLen);
            out.writeInt(crc(head, headLen));
            copy(in, out);
            return head;
        }
    }

    private static int crc(byte[] b, int len) {
        CRC32 crc = new CRC32();
        crc.update(b, 0, len);
        return (int) crc.getValue();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
