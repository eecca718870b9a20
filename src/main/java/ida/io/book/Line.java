/*
 * Pairs one line of text with a page number and a line number on that page.
 */
package ida.io.book;

/**
 * buffered line of the text.
 *
 */
public class Line{
	public String line;
	public final int pageNr;
	public final int lineNr;
	
	public Line(String line, int pageNr, int lineNr){
		this.line = line;
		this.lineNr = lineNr;
		this.pageNr = pageNr;
	}
	
	@Override
	public String toString(){
		return "page " + pageNr + ", line " + lineNr + ":" + line;
	}
	
}
