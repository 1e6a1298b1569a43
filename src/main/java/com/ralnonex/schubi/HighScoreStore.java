/*
 * Keeps per-level tables of best times in memory and stores them as a small XML file in the app's
 * external files directory. load reads the file through HighScoreParser and HighScoreHandler. If
 * the file is missing or rejected, load falls back to a generated default table and writes it out;
 * older tables are brought up to date by padTable. getRank and insertScore look up a level by id,
 * then walk its entries in stored order to find the first entry whose time the new one exceeds.
 * save rebuilds the whole XML document from the table in memory. A null filePath disables all file
 * access, but load still builds the default table.
 */
package com.ralnonex.schubi;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HighScoreStore {

    /**
     * True exactly when the constructor resolved filePath; isAvailable reports this value.
     */
    boolean available;
    String filePath;
    Context context;

    /**
     * rank is 1-based. After a save and a later load it equals the entry's list position plus one,
     * because save writes rank from the index.
     */
    public class HighScoreEntry {
        public int rank;
        public String name;
        public int minutes;
        public int seconds;

        HighScoreEntry() {
        }
    };

    public class HighScoreLevel {
        /**
         * Raw list of HighScoreEntry in rank order. insertScore keeps its length unchanged.
         */
        List entries;
        public int id;
        public boolean solved;

        HighScoreLevel() {
            id = 0;
            solved = false;
            entries = new ArrayList();
        }
    };

    public class HighScoreTable {
        /**
         * Raw list of HighScoreLevel. getEntry and save both treat the element at index i as the
         * level with id i + 1.
         */
        List levels;
        /**
         * 1 for a freshly constructed table, 2 once padTable has padded it or createDefaultTable
         * built it. padTable skips any table already at version 2.
         */
        public int version;

        HighScoreTable() {
            version = 1;
            levels = new ArrayList();
        }
    };

    private HighScoreTable table;

    HighScoreStore(Context context) {
        this.context = context;
        filePath = null;
        available = false;
        // getExternalFilesDir is available from API level 8. On older systems, or when it returns
        // null, filePath stays null, and the store then keeps the table only in memory.
        if (Build.VERSION.SDK_INT >= 8) {
            File directory = this.context.getExternalFilesDir(null);
            if (directory != null) { 
                filePath = directory.getAbsolutePath();
                filePath += "/highscore.dat";
            }
        }
        available = (filePath != null);
    }

    /**
     * Version 2 table with ids 1..30, each holding three "SCH" entries at 00:00, ranked 1 to 3.
     */
    private void createDefaultTable() {
        HighScoreTable table = new HighScoreTable();
        table.version = 2;

        for (int idx = 0; idx < 30; ++idx) {
            HighScoreLevel level;
            HighScoreEntry entry;

            level = new HighScoreLevel();
            level.id = idx + 1; 
            level.solved = false; 

            for (int i = 0; i < 3; ++i) {
                entry = new HighScoreEntry();
                entry.name = "SCH";
                entry.rank = i + 1;
                entry.minutes = 0;
                entry.seconds = 0;
                level.entries.add(entry);
            }

            table.levels.add(level);
        }

        // Replaces any table loaded earlier.
        this.table = table;
    }

    /**
     * Returns the 1-based position a time would take in a level's list, or 0. getRank changes
     * nothing in the table.
     */
    public int getRank(int levelId, int minutes, int seconds) {

        HighScoreEntry entry;
        HighScoreLevel level;
        List entries;
        int levelIdx;
        int idx;
        int levelCount;
        int entryCount;
        int ticks;
        int entryTicks;
        int rank;
        boolean alreadyFound;

        // 0 is kept when there is no table, when no level has this id, or when the time exceeds no
        // stored entry.
        rank = 0; 

        if (table != null) {

            alreadyFound = false;
            levelCount = table.levels.size();

            // find the first level whose id is not below levelId
            for (levelIdx = 0; 
                 levelIdx < levelCount && 
                     !(((HighScoreLevel)table.levels.get(levelIdx)).id >= 
                           levelId); ++levelIdx);

            // After the search, levelIdx points at the first level whose id is at least levelId.
            // This equality check rejects the case where that level has a different id.
            if (((HighScoreLevel)table.levels.get(levelIdx)).id == levelId) {

                level = ((HighScoreLevel)table.levels.get(levelIdx));
                entries = level.entries;
                // Times are compared as whole seconds, so 1:30 becomes 90.
                ticks = 60 * minutes + seconds;
                entryCount = entries.size();

                for (idx = 0; idx < entryCount && !alreadyFound; ++idx) {

                    entry = (HighScoreEntry) entries.get (idx);
                    entryTicks = 60 * entry.minutes + entry.seconds;

                    // The test is a strict greater-than, and the first entry it passes decides the
                    // rank. With stored times of 100, 80 and 60 seconds, a time of 90 fails
                    // against 100, passes against 80, and gives rank 2; a time of 60 or less gives
                    // 0.
                    if (ticks > entryTicks) {
                        alreadyFound = true;
                        rank = 1 + idx;
                    }
                }
            }
        }

        return rank;
    }

    /**
     * Indexes directly, with no search: levelId 5 and rank 2 read levels[4].entries[1]. This
     * relies on the levels being stored in id order starting at 1.
     */
    public HighScoreEntry getEntry(int levelId, int rank) {
        
        return (HighScoreEntry) ((HighScoreLevel)
                table.levels.get(levelId - 1)).entries.get(rank - 1);
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Uses the same search and comparison as getRank. If the time places, it inserts a new entry
     * and returns true.
     */
    public boolean insertScore(int levelId, String name,
                               int minutes, int seconds) {

        HighScoreEntry entry;
        HighScoreEntry newEntry;
        HighScoreLevel level;
        List entries;
        int levelIdx;
        int idx;
        int levelCount;
        int entryCount;
        int ticks;
        int entryTicks;
        boolean alreadyFound;
        boolean inserted;

        inserted = false;

        if (table != null) {

            alreadyFound = false;
            levelCount = table.levels.size();

            // find the first level whose id is not below levelId
            for (levelIdx = 0; 
                 levelIdx < levelCount && 
                     !(((HighScoreLevel)table.levels.get(levelIdx)).id >= 
                           levelId); ++ levelIdx); 

            // An unknown id leaves the table unchanged and returns false.
            if (((HighScoreLevel)table.levels.get(levelIdx)).id != levelId) {
                return inserted;
            }

            // Any call that reaches a matching level marks it solved, even when the time does not
            // place.
            if (!((HighScoreLevel)table.levels.get(levelIdx)).solved) {
                ((HighScoreLevel)table.levels.get(levelIdx)).solved = true;
            }

            level = ((HighScoreLevel)table.levels.get(levelIdx));
            entries = level.entries;
            ticks = 60 * minutes + seconds;
            entryCount = entries.size();

            for (idx = 0; idx < entryCount && !alreadyFound; ++idx) {

                entry = (HighScoreEntry)entries.get(idx);
                entryTicks = 60 * entry.minutes + entry.seconds;

                if (ticks > entryTicks) {
                    alreadyFound = true;
                    inserted = true;
                    newEntry = new HighScoreEntry();
                    newEntry.name = name;
                    newEntry.rank = idx + 1;
                    newEntry.minutes = minutes;
                    newEntry.seconds = seconds;
                    // Adding at idx and then removing the last element keeps the list length at
                    // entryCount, so the lowest entry drops out. With three entries and idx 1,
                    // [e0, e1, e2] becomes [e0, new, e1].
                    entries.add(idx, newEntry);
                    ((HighScoreLevel)table.levels.get(levelIdx))
                        . entries.remove
                        (((HighScoreLevel)table.levels.get(levelIdx))
                         . entries.size() - 1);
                }
            }

            if (inserted) {

                // idx already points past the inserted entry
                for (int i = idx; i < entryCount; ++i) {
                    // With entryCount 3 and an insertion at position 0, idx leaves the scan loop
                    // as 1. Entries 1 and 2, the two shifted old ones, each gain one rank, giving
                    // 2 and 3.
                    entry = ((HighScoreEntry)entries.get(i));
                    entry.rank += 1;
                }
            }
        }

        return inserted;
    }

    /**
     * Brings an older table up to 30 levels. It assumes the existing levels hold ids 1 to count. A
     * version 1 table with 20 levels gains ids 21 to 30, each with three default entries, and
     * becomes version 2. A table that already has 30 or more levels is left unchanged, including
     * its version.
     */
    public void padTable() {

        int count;
        final int levelCount = 30;
        final int entryCount = 3;

        if (table.version == 2) {
            return;
        }
        
        count = table.levels.size();

        if (count < levelCount) {
            final int newLevelCount = levelCount - count;
            HighScoreEntry entry;
            HighScoreLevel level;

            for (int i = 0; i < newLevelCount; ++i) {
                level = new HighScoreLevel();
                level.id = count + i + 1; 
                level.solved = false; 

                for (int j = 0; j < entryCount; ++j) {
                    entry = new HighScoreEntry();
                    entry.name = "SCH";
                    entry.rank = j + 1;
                    entry.minutes = 0;
                    entry.seconds = 0;
                    level.entries.add(entry);
                }

                table.levels.add(level);
            }

            table.version = 2;
        }
    }

    public boolean load() {

        HighScoreHandler handler;
        HighScoreParser parser;
        HighScoreTable table;
        boolean success;

        success = false;
        
        // With no path, load builds the default table and returns false.
        if (filePath == null) {
            createDefaultTable ();
            return success;
        }

        handler = new HighScoreHandler();
        parser = new HighScoreParser();
        parser.parse(filePath, handler);
        // null when parsing failed or never reached the closing highscore tag, because parse
        // swallows its exceptions.
        table = handler.getResult();

        if (table != null) {
            this.table = table;
            padTable ();
            return true;
        } else {
            createDefaultTable ();
            // A missing or rejected file is overwritten with the default table. load then returns
            // whether that write succeeded.
            return save();
        }
    }

    public boolean save() {
        boolean success = false;
        HighScoreEntry entry;
        HighScoreTable table;
        StringBuilder contents;

        // The assignment copies this.table into the local variable while testing it for null.
        if ((filePath == null) ||
            (table = this.table) == null) {
            return success;
        }

        String tag;
        contents = new StringBuilder("<highscore>\n");
        
        tag = "<version>";
        contents.append(tag);
        contents.append(table.version);
        tag = "</version>\n";
        contents.append(tag);

        for (int i = 0, count = table.levels.size(); i < count; ++i) {
            tag = "<level>\n";
            contents.append(tag);
            tag = "<id>";
            contents.append(tag);
            
            // we can deduce the id from the index:
            contents.append(1 + i);
            tag = "</id>\n";
            contents.append(tag);
                
            tag = "<solved>";
            contents.append(tag);

            if (((HighScoreLevel)table.levels.get(i)).solved) {
                contents.append("1");
            } else {
                contents.append("0");
            }

            tag = "</solved>\n";
            contents.append(tag);

            for (int j = 0; 
                 j < ((HighScoreLevel) table.levels.get (i)) . entries.size();
                 ++j) {

                tag = "<entry>\n";
                contents.append(tag);
                tag = "<rank>";
                contents.append(tag);

                // we can deduce the rank from the position/index:
                contents.append (1 + j);
                tag = "</rank>\n";
                contents.append(tag);

                entry = (HighScoreEntry) ((HighScoreLevel)table.levels.get(i))
                                    . entries.get(j);

                tag = "<time>";
                contents.append(tag);

                // %02d writes two digits for values 0 to 99. The handler accepts only two digits
                // per field and at most 3:00 in total, so a saved time above 3:00 makes the next
                // load reject the whole file.
                tag = String.format("%02d", entry.minutes);
                contents.append(tag);
                tag = ":";
                contents.append(tag);
                tag = String.format("%02d", entry.seconds);
                contents.append(tag);

                tag = "</time>\n";
                contents.append(tag);
                tag = "<name>";
                contents.append(tag);
                contents.append (entry.name);
                tag = "</name>\n";
                contents.append(tag);                    
                tag = "</entry>\n";
                contents.append(tag);
            }

            tag = "</level>\n";
            contents.append(tag);
        }

        tag = "</highscore>\n";
        contents.append(tag);

        try {
            // FileWriter replaces the file's contents, and the finally block closes it even if
            // write throws. Any IOException leaves success false.
            FileWriter writer = new FileWriter(filePath);
            try {
                writer.write(contents.toString());
            } finally {
                writer.close();
            }
            success = true;
        } catch (IOException e) {
        }

        return success;
    }

    public class HighScoreParser {
        /**
         * Every checked failure is caught here. The caller finds out only through
         * handler.getResult returning null.
         */
        public void parse(String filePath, HighScoreHandler handler) {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Namespace awareness makes the parser pass element names as localName, which is
                // the name the handler matches on.
                factory.setNamespaceAware(true);
                SAXParser saxParser = factory.newSAXParser ();
                // do not resolve external entities
                try {
                    // If the reader does not recognize or support these features, it throws a
                    // SAXException. That exception is ignored, and parsing goes ahead.
                    saxParser.getXMLReader().setFeature(
                        "http://xml.org/sax/features/external-general-entities",
                        false);
                    saxParser.getXMLReader().setFeature(
                        "http://xml.org/sax/features/external-parameter-entities",
                        false);
                } catch (SAXException featureException) {
                }
                FileReader reader = new FileReader(filePath);
                try {
                    saxParser.parse(new InputSource (reader), handler);
                } finally {
                    reader.close();
                }
            } catch (IOException ioException) {
            } catch (SAXException saxException) {
            } catch (ParserConfigurationException parserConfigurationException) {
            } finally {
            }
        }
    }

    /**
     * Builds a HighScoreTable from SAX events. currentLevel and currentEntry act as cursors, and
     * each closing tag stores the gathered text into the innermost open object. If that object is
     * not open, the handler throws a SAXException, which ends the parse, so getResult returns
     * null.
     */
    public class HighScoreHandler extends DefaultHandler {

        HighScoreHandler() {
        }

        public HighScoreTable getResult () {
            // finished becomes true only when the closing highscore tag completes without error.
            if (finished) {
                return finishedTable;
            }
            else {
                return null;
            }
        }

        // ===========================================================
        // Methods
        // ===========================================================
        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes attr) {

            // Clears the text gathered so far at every opening tag.
            text = "";
            if (localName.equals("highscore")) {
                parsedTable = new HighScoreTable();
                return;
            }

            if (localName.equals("level")) {
                currentLevel = new HighScoreLevel();
                return;
            }

            if (localName.equals("entry")) {
                currentEntry = new HighScoreEntry();
                return;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // text gathers the character data since the last opening element, and each
            // endElement branch reads it as the content of the element just closed.
            text += new String (ch, start, length);
        }

        @Override
        public void endElement(String namespaceURI,
                               String localName, String qName)
            throws SAXException {

            // A closing highscore tag with no opening one, or a second one, aborts the parse.
            if (localName.equals("highscore")) {
                if (parsedTable == null) {
                    throw new SAXException("");
                } 
                if (finishedTable != null) {
                    throw new SAXException("");
                }

                finished = true;
                finishedTable = parsedTable;
                parsedTable = null;
                
                return;
            }

            if (localName.equals("version")) {
                if (parsedTable == null) {
                    throw new SAXException("");
                } 

                parsedTable.version = Integer.parseInt (text);
                return;
            }

            if (localName.equals("level")) {
                if (parsedTable == null) {
                    throw new SAXException("");
                }

                // Appends levels in document order; this code does not check their ids against
                // their positions.
                parsedTable.levels.add(currentLevel);
                currentLevel = null;

                return;
            }

            if (localName.equals("id")) {
                if (currentLevel == null) {
                    throw new SAXException("");
                }

                currentLevel.id = Integer.parseInt(text);

                return;
            }

            if (localName.equals("solved")) {
                
                if (currentLevel == null) {
                    throw new SAXException("");
                }
                
                int solved = Integer.parseInt(text);

                // Any value other than 0 or 1 leaves solved at its default of false.
                if (0 == solved) {
                    currentLevel.solved = false;
                }
                else if (1 == solved) {
                    currentLevel.solved = true;
                }

                return;
            }

            if (localName.equals("entry")) {
                
                if (currentLevel == null) {
                    throw new SAXException("");
                }
                                
                currentLevel.entries.add(currentEntry);
                currentEntry = null;

                return;
            }

            if (localName.equals("rank")) {
                if (currentEntry == null) {
                    throw new SAXException("");
                }

                currentEntry.rank = Integer.parseInt(text);
                return;
            }

            if (localName.equals("name")) {
                if (currentEntry == null) {
                    throw new SAXException("");
                }

                currentEntry.name = text;

                return;
            }

            if (localName.equals("time")) {
                if (currentEntry == null) {
                    throw new SAXException("");
                }

                // "02:35" splits into "02" and "35".
                String segments [] = text.split (":");
        
                if ((segments.length != 2) ||
                    (segments [0].length() != 2) ||
                    (segments [1].length() != 2)) {
                    // A wrongly shaped time is skipped without error, leaving minutes and seconds
                    // at 0. Non-digit characters in a correctly shaped time abort the parse
                    // instead.
                    return;
                }

                for (int i = 0; i < 2; ++i) {
                    if (segments [i] . charAt (0) < '0' || 
                        segments [i] . charAt (0) > '9' ||
                        
                        segments [i] . charAt (1) < '0' ||
                        segments [i] . charAt (1) > '9') {
                        
                        throw new SAXException("");
                    }
                }

                // Builds each field from its two digits: "02:35" gives 2 minutes and 35 seconds.
                currentEntry.minutes = (segments [0].charAt (0) - '0') * 10 +
                    (segments [0].charAt (1) - '0');

                currentEntry.seconds = (segments [1].charAt (0) - '0') * 10 +
                    (segments [1].charAt (1) - '0');

                // The limit is 180 seconds. "03:00" passes, while "03:01" (181) aborts the whole
                // parse, and load then falls back to the default table.
                if (currentEntry.minutes * 60 + currentEntry.seconds > 3 * 60) {
                    throw new SAXException("");
                }

                return;
            }
        }

        // ===========================================================
        // Fields
        // ===========================================================
        private String text;
        /**
         * Cursors for the level and entry whose tags are currently open; each is null when none is
         * open.
         */
        private HighScoreEntry currentEntry;
        private HighScoreLevel currentLevel;
        private HighScoreTable parsedTable;
        private HighScoreTable finishedTable;
        private boolean finished = false;
    }
}
