/*
 * Writes a text dump of every live thread into a file, one line per thread followed by its stack
 * frames indented by two spaces; main writes such a dump to a relative file and opens it with the
 * desktop's default application.
 */
package ida.gui.tools;

import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.Map;

public class IDAThreadDump {
    
    public static void main(String[] args){
        File f = new File("threadDumpTest.txt");
        try {
            writeThreadDumpToFile(f);
            Desktop.getDesktop().open(f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void writeThreadDumpToFile(File f) throws Exception {
        FileWriter fw = new FileWriter(f);
        // One snapshot of all threads and their stacks is taken, so threads started afterwards are
        // not listed.
        Map<Thread,StackTraceElement[]> map = Thread.getAllStackTraces();
        Iterator<Thread> it = map.keySet().iterator();
        while(it.hasNext()) {
            Thread t = it.next();
            fw.write(t.toString()+"\n");
            for(StackTraceElement e:map.get(t)) {
                fw.write("  "+e.toString()+"\n");
            }
        }
        fw.close();
    }
}
