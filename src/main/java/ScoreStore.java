/*
 * Keeps the saved data in MIDP record stores, one record each: the progress table (the top scores,
 * extraInfo and the unlocked cup count, in the form MenuCanvas.parseScores reads) and the win/loss
 * record. The two are written apart, so neither overwrites the other.
 */
import javax.microedition.rms.RecordStore;

final class ScoreStore {

    static final String PROGRESS = "progress";
    static final String RECORD = "record";
    /** The delimiters after each name and each score, in the order parseScores reads them. */
    private static final String DELIMITERS = "@/*~^()!#%&$";

    private final HollyhooterVollerballCup_N60 midlet;

    ScoreStore(HollyhooterVollerballCup_N60 midlet)
    {
        this.midlet = midlet;
    }

    /**
     * When the country list hands on a named result (screen 99999), moves it from slot 5 above
     * every listed score it is not below, as name entry admits it: a tie goes to the new result
     * and the last of the top five drops to slot 5. Other saves, such as a cup unlock, leave the
     * ranking alone, so the dropped entry never climbs back. Then writes the table.
     */
    final void save()
    {
        MenuCanvas menu = midlet.menuCanvas;
        if(HollyhooterVollerballCup_N60.screen == 99999)
            for(int j = 5; j > 0 && menu.scores[j] >= menu.scores[j - 1]; j--)
            {
                int score = menu.scores[j];
                menu.scores[j] = menu.scores[j - 1];
                menu.scores[j - 1] = score;
                String name = menu.playerNames[j];
                menu.playerNames[j] = menu.playerNames[j - 1];
                menu.playerNames[j - 1] = name;
            }
        StringBuffer table = new StringBuffer();
        for(int i = 0; i < menu.scores.length; i++)
            table.append(menu.playerNames[i]).append(DELIMITERS.charAt(2 * i)).append(menu.scores[i]).append(DELIMITERS.charAt(2 * i + 1));
        table.append(midlet.extraInfo == null ? "" : midlet.extraInfo).append(menu.cupCount);
        write(PROGRESS, table.toString());
    }

    /** Keeps the win/loss record, "w" + won + "l" + lost. */
    static void save(String record)
    {
        write(RECORD, record);
    }

    /** The saved text, or null when nothing is saved yet or the store cannot be read. */
    static String load(String name)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try
            {
                return store.getNumRecords() == 0 ? null : new String(store.getRecord(1), "UTF-8");
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
            return null;
        }
    }

    private static void write(String name, String text)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try
            {
                byte data[] = text.getBytes("UTF-8");
                if(store.getNumRecords() == 0)
                    store.addRecord(data, 0, data.length);
                else
                    store.setRecord(1, data, 0, data.length);
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
    }
}
