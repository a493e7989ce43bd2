/*
 * SAX handler that turns a leaderboard XML document into a list of lists of LeaderboardEntry
 * objects. startDocument creates the outer list. Each highscores element opens a new inner list,
 * and each highscore element appends a fresh entry to the newest inner list. The text of a field
 * element gathers in textBuffer through characters and is copied into the current entry's matching
 * field in endElement. getHighscores returns the outer list once parsing has run.
 */
package dalnodex;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class HighscoreParser extends DefaultHandler {
    private StringBuffer textBuffer;
    private ArrayList highscoreLists;
    private LeaderboardEntry currentHighscore;
    final LeaderboardClient owner;

    HighscoreParser(LeaderboardClient owner) {
        this.owner = owner;
    }

    public ArrayList getHighscores() {
        return this.highscoreLists;
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // A chunk is kept only if it holds a non-whitespace character, and then it is kept whole:
        // "\n  " is dropped, while "abc" is appended. One text node may arrive in several calls,
        // so the buffer can grow across calls.
        int hasText = 0;
        for(int idx = start; idx < start + length; idx++) {
            if(ch[idx] != ' ' && ch[idx] != '\n' && ch[idx] != '\t' && ch[idx] != '\r')
                hasText = 1;
        }

        if(hasText != 0) {
            textBuffer.append(ch, start, length);
        }
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Fields are matched by localName. score, position, code_id and relation go through
        // Integer.parseInt and are left unchanged when no text was collected. The string fields
        // take the text as it is, empty included.
        if(localName.equals("name")) {
            currentHighscore.name = textBuffer.toString();
        } else if(localName.equals("score")) {
            if(!textBuffer.toString().equals("")) {
                currentHighscore.score = Integer.parseInt(textBuffer.toString());
            }
        } else if(localName.equals("position")) {
            if(!textBuffer.toString().equals("")) {
                currentHighscore.position = Integer.parseInt(textBuffer.toString());
            }
        } else if(localName.equals("id")) {
            currentHighscore.id = textBuffer.toString();
        } else if(localName.equals("link")) {
            currentHighscore.link = textBuffer.toString();
        } else if(localName.equals("date")) {
            currentHighscore.date = textBuffer.toString();
        } else if(localName.equals("data")) {
            currentHighscore.data = textBuffer.toString();
        } else if(localName.equals("code_id")) {
            if(!textBuffer.toString().equals("")) {
                currentHighscore.codeId = Integer.parseInt(textBuffer.toString());
            }
        } else if(localName.equals("code")) {
            currentHighscore.code = textBuffer.toString();
        } else if(localName.equals("relation")) {
            if(!textBuffer.toString().equals("")) {
                currentHighscore.relation = Integer.parseInt(textBuffer.toString());
            }
        }
    }

    @Override
    public void startDocument() {
        highscoreLists = new ArrayList();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A highscore element needs an earlier highscores element, since the entry is added to the
        // last inner list.
        if(localName.equals("highscores")) {
            highscoreLists.add(new ArrayList());
        } else if(localName.equals("highscore")) {
            currentHighscore = new LeaderboardEntry();
            ((ArrayList)highscoreLists.get(highscoreLists.size() - 1)).add(currentHighscore);
        } else {
            // Every other element, each field included, starts an empty buffer, so each field's
            // end sees only its own text.
            textBuffer = new StringBuffer("");
        }
    }
}
