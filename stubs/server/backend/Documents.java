/*
 * Part of the backend stand-in (see BackendServer): makes the files it serves from its stored data,
 * PDFs with OpenPDF, the Excel sheet with fastexcel, and business card PNGs drawn with java.awt.
 */
package backend;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import javax.imageio.ImageIO;

class Documents {
    static final int CARD_STYLES = 3;
    private static final Color[][] CARD_COLORS = {
            {new Color(0x1E3A5F), Color.WHITE, new Color(0xF2B134)},
            {Color.WHITE, new Color(0x222222), new Color(0x2E7D32)},
            {new Color(0x6A1B4D), Color.WHITE, new Color(0xFFD6E8)}};

    /** A table PDF: title, info lines, then one row per entry. */
    static byte[] pdf(String title, List<String> info, String[] head, List<String[]> rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document();
        PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph(title, new Font(Font.HELVETICA, 16, Font.BOLD)));
        for (String line : info) doc.add(new Paragraph(line));
        doc.add(new Paragraph(" "));
        PdfPTable table = new PdfPTable(head.length);
        table.setWidthPercentage(100);
        for (String h : head) {
            PdfPCell c = new PdfPCell(new Phrase(h, new Font(Font.HELVETICA, 10, Font.BOLD)));
            c.setBackgroundColor(new Color(0xDDDDDD));
            table.addCell(c);
        }
        for (String[] row : rows)
            for (int i = 0; i < row.length; i++) {
                PdfPCell c = new PdfPCell(new Phrase(row[i] == null ? "" : row[i], new Font(Font.HELVETICA, 10)));
                if (i > 0 && row[i] != null && row[i].matches("-?[0-9.]+")) c.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(c);
            }
        doc.add(table);
        doc.close();
        return out.toByteArray();
    }

    /** The same table as one worksheet: title and info lines on top, numbers as numbers. */
    static byte[] excel(String title, List<String> info, String[] head, List<String[]> rows) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Workbook wb = new Workbook(out, "Payroll", "1.0");
            Worksheet ws = wb.newWorksheet("Payroll");
            int r = 0;
            ws.value(r++, 0, title);
            for (String line : info) ws.value(r++, 0, line);
            r++;
            for (int c = 0; c < head.length; c++) { ws.value(r, c, head[c]); ws.style(r, c).bold().set(); }
            for (String[] row : rows) {
                r++;
                for (int c = 0; c < row.length; c++) {
                    if (c > 0 && row[c] != null && row[c].matches("-?[0-9.]+")) ws.value(r, c, Double.valueOf(row[c]));
                    else ws.value(r, c, row[c]);
                }
            }
            wb.finish();
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A business card in one of CARD_STYLES colour schemes, drawn from the business's data. */
    static byte[] card(String name, String type, String address, String email, String owner, String phone, int style) {
        Color[] c = CARD_COLORS[Math.floorMod(style - 1, CARD_STYLES)];
        BufferedImage img = new BufferedImage(1050, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(c[0]);
        g.fillRect(0, 0, 1050, 600);
        g.setColor(c[2]);
        g.fillRect(0, 0, 30, 600);
        g.setColor(c[1]);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 64));
        g.drawString(name == null ? "" : name, 80, 150);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.ITALIC, 34));
        g.setColor(c[2]);
        if (type != null) g.drawString(type, 80, 205);
        g.setColor(c[1]);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 34));
        int y = 300;
        if (owner != null) { g.drawString(owner, 80, y); y += 50; }
        if (phone != null) { g.drawString(phone, 80, y); y += 50; }
        if (email != null && !email.isEmpty()) { g.drawString(email, 80, y); y += 50; }
        if (address != null) g.drawString(address, 80, Math.max(y, 520));
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
