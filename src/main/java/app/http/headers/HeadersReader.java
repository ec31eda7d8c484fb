package app.http.headers;

import stream.LineSource;

import java.io.EOFException;

import net.HeaderList;

public final class HeadersReader {
    public static final Companion companion = new Companion();

    private final LineSource source;
    // Remaining number of characters allowed for the header block
    private long headerLimit;

    public HeadersReader(LineSource source) {
        this.source = source;
        // 262144 characters is 256 Ki, shared by the whole header block rather than applied per
        // line.
        this.headerLimit = 262144L;
    }

    // Reads header lines until an empty line is found
    public final HeaderList readHeaders() throws EOFException {
        HeaderList.Builder builder = new HeaderList.Builder();
        while(true) {
            String line = readLine();
            // The empty line ends the block. It is consumed but never added to the list.
            if (line.length() == 0) {
                return builder.build();
            }
            builder.addLine(line);
        }
    }

    public final String readLine() throws EOFException {
        String line = this.source.readLine(this.headerLimit);
        // Each later line may use only what earlier lines left of the budget.
        this.headerLimit -= (long) line.length();
        return line;
    }


    public static final class Companion {

        private Companion(){

        }
    }

}
