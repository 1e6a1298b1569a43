/*
 * Maps characters to cells of a glyph atlas and turns a cell into texture coordinates for one
 * textured quad. The constructor sets the metrics and fills the lookup with uppercase letters,
 * digits, space and some punctuation. getGlyphQuad looks up a character and writes the four
 * corners and the advance into a GlyphQuad that the caller supplies. Of the metrics, only
 * cellWidth, cellHeight and baseOffset are used in the coordinate math shown.
 */
package com.ralnonex.schubi;

import java.util.HashMap;

public class FontTable {

    /**
     * column and row pick a 24-pixel cell of the atlas. advance is a per-character step that
     * varies with glyph width: 'I' has 3 and 'M' has 12.
     */
    public class Glyph {

        char character;
        int column;
        int row;
        int advance;

        Glyph(char character, int column, int row, int advance) {
            this.character = character;
            this.column = column;
            this.row = row;
            this.advance = advance;
        }
    };

    public class FontMetrics {
        int pageSize;
        int spacingX;
        int spacingY;
        int cellWidth;
        int cellHeight;
        int borderWidth;
        int baseOffset;
        int padding;
        int spaceWidth;
    };

    /**
     * uv holds four corners as (u, v) pairs. The caller allocates a GlyphQuad once, and
     * getGlyphQuad overwrites its values in place on every successful call.
     */
    public class GlyphQuad {
        
        GlyphQuad() {
            uv = new double[4][2];
            advance = 0.0;
        }

        public double uv[][];
        public double advance;
    };

    private FontMetrics metrics = new FontMetrics();

    /**
     * Raw map keyed by boxed Character. A char passed to containsKey or get is autoboxed, so it
     * matches the keys stored by put.
     */
    private HashMap glyphs;

    FontTable() {

        metrics.pageSize = 18;
        metrics.spacingX = 10;
        metrics.spacingY = 10;
        metrics.cellWidth = 24;
        metrics.cellHeight = 24; 
        metrics.borderWidth = 1;
        metrics.baseOffset = 16;
        metrics.padding = 2;
        metrics.spaceWidth = 12;

        glyphs = new HashMap();
        
        glyphs.put('A', new Glyph('A', 5, 3, 10));
        glyphs.put('B', new Glyph('B', 6, 3, 10));
        glyphs.put('C', new Glyph('C', 7, 3, 10));
        glyphs.put('D', new Glyph('D', 8, 3, 10));
        glyphs.put('E', new Glyph('E', 9, 3, 10));
        glyphs.put('F', new Glyph('F', 0, 2, 10));
        glyphs.put('G', new Glyph('G', 1, 2, 10));
        glyphs.put('H', new Glyph('H', 2, 2, 10));
        glyphs.put('I', new Glyph('I', 3, 2, 3));
        glyphs.put('J', new Glyph('J', 4, 2, 7));
        glyphs.put('K', new Glyph('K', 5, 2, 10));
        glyphs.put('L', new Glyph('L', 6, 2, 7));
        glyphs.put('M', new Glyph('M', 7, 2, 12));
        glyphs.put('N', new Glyph('N', 8, 2, 10));
        glyphs.put('O', new Glyph('O', 9, 2, 10));
        glyphs.put('P', new Glyph('P', 0, 1, 10));
        glyphs.put('Q', new Glyph('Q', 1, 1, 10));
        glyphs.put('R', new Glyph('R', 2, 1, 10));
        glyphs.put('S', new Glyph('S', 3, 1, 10));
        glyphs.put('T', new Glyph('T', 4, 1, 10));
        glyphs.put('U', new Glyph('U', 5, 1, 10));
        glyphs.put('V', new Glyph('V', 6, 1, 10));
        glyphs.put('W', new Glyph('W', 7, 1, 12));
        glyphs.put('X', new Glyph('X', 8, 1, 10));
        glyphs.put('Y', new Glyph('Y', 9, 1, 10));
        glyphs.put('Z', new Glyph('Z', 0, 0, 10));
        glyphs.put('0', new Glyph('0', 8, 5, 10));
        glyphs.put('1', new Glyph('1', 9, 5, 4));
        glyphs.put('2', new Glyph('2', 0, 4, 10));
        glyphs.put('3', new Glyph('3', 1, 4, 10));
        glyphs.put('4', new Glyph('4', 2, 4, 10));
        glyphs.put('5', new Glyph('5', 3, 4, 10));
        glyphs.put('6', new Glyph('6', 4, 4, 10));
        glyphs.put('7', new Glyph('7', 5, 4, 10));
        glyphs.put('8', new Glyph('8', 6, 4, 10));
        glyphs.put('9', new Glyph('9', 7, 4, 10));
        glyphs.put(' ', new Glyph(' ', 2, 7, 10));
        glyphs.put(',', new Glyph(',', 4, 5, 3));
        glyphs.put('.', new Glyph('.', 6, 5, 3));
        glyphs.put(':', new Glyph(':', 8, 4, 3));
        glyphs.put('!', new Glyph('!', 3, 6, 3));
        glyphs.put('?', new Glyph('?', 3, 3, 10));
        glyphs.put('<', new Glyph('<', 0, 3, 6));
        glyphs.put('>', new Glyph('>', 2, 3, 6));
        glyphs.put('_', new Glyph('_', 5, 0, 10));
        glyphs.put('%', new Glyph('%', 7, 6, 10));
        glyphs.put('(', new Glyph('(', 0, 5, 5));
        glyphs.put(')', new Glyph(')', 1, 5, 5));
        glyphs.put('/', new Glyph('/', 7, 5, 10));
    }

    public FontMetrics getMetrics() {
        return metrics;
    }

    /**
     * Returns false, leaving glyphQuad unchanged, for any character not in the table, such as
     * lowercase letters.
     */
    public boolean getGlyphQuad(char character, GlyphQuad glyphQuad) {
        if (glyphs.containsKey(character) != true) { 
            return false;
        }

        Glyph glyph = (Glyph) glyphs.get(character);
        double advance = glyph.advance;
        int column = glyph.column;
        int row = glyph.row;

        // Corners 0 to 3 run left-upper, right-upper, right-lower, left-lower, with v growing as
        // row grows. Dividing by 256.0 scales pixel positions to 0..1 of a 256-pixel texture. For
        // 'A' (column 5, row 3), u spans 120/256 = 0.46875 to 144/256 = 0.5625, and v spans
        // (72+16)/256 = 0.34375 to (96+16)/256 = 0.4375; baseOffset shifts every row by 16 pixels.
        glyphQuad.uv[0][0] = (column * metrics.cellWidth) / 256.0; 
        glyphQuad.uv[0][1] = 
            (row * metrics.cellHeight + metrics.baseOffset) / 256.0;
        glyphQuad.uv[1][0] = 
            (1 + column) * metrics.cellWidth / 256.0; 
        glyphQuad.uv[1][1] = 
            (row * metrics.cellHeight + metrics.baseOffset) / 256.0; 
        glyphQuad.uv[2][0] = 
            (1 + column) * metrics.cellWidth / 256.0; 
        glyphQuad.uv[2][1] = 
            ((1 + row) * metrics.cellHeight + metrics.baseOffset) / 256.0; 
        glyphQuad.uv[3][0] = 
            column * metrics.cellWidth / 256.0; 
        glyphQuad.uv[3][1] = 
            ((1+ row) * metrics.cellHeight + metrics.baseOffset) / 256.0; 

        glyphQuad.advance = advance;
        return true;
    }

    /**
     * Returns cellHeight, 24, widened to double.
     */
    public double getCellHeight() { return metrics.cellHeight; }
}
