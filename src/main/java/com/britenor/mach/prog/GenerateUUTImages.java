/*
 * Command-line tool that exports PNG diagrams of UUT layouts. main passes a tag, a target
 * directory and ALL or LATEST to the constructor, which checks them. process fetches the matching
 * UUT names from the configurator, loads each into one reused graph and writes <name>.png into the
 * directory. UUTs without a layout are skipped.
 */
package com.britenor.mach.prog;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.sandbox.MachUUT;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.prog.sandbox.MachUutGraph;
import com.britenor.mach.prog.sandbox.jgraphx.MachJGraphXUutGraph;
import com.britenor.mach.util.MachLib;

import java.io.File;
import java.util.List;
import java.util.Properties;

public class GenerateUUTImages
{
  private final Mach mach;
  private final MachMediator mediator;
  private final String targetDirectory;
  private String whichUUTs;

  /**
   * Needs at least three arguments, since args[0] to args[2] are read directly. Any third argument
   * other than ALL or LATEST ends the JVM with exit status 7.
   */
  private GenerateUUTImages(String[] args)
  {
    Properties properties = MachLib.getProperties();
    mach = new Mach(properties);
    mach.setTag(args[0]);
    mediator = mach.getMach().getMediator();
    targetDirectory = args[1];
    whichUUTs = args[2];    // ALL or LATEST
    if (!whichUUTs.equals("ALL") && !whichUUTs.equals("LATEST")) {
      System.err.println("Bad which UUT: " + args[2]);
      System.exit(7);
    }
  }

  public void process() throws Exception
  {
    List<String> uuts;
    if (whichUUTs.equals("LATEST")) {
      uuts = mediator.getConfigurator().getMachReleasedLatestUUTs();
    } else {
      uuts = mediator.getConfigurator().getUUTNames();
    }
    // One graph serves all UUTs; setUUT replaces its content on each pass.
    MachUutGraph graph = new MachJGraphXUutGraph(mach.getAllComponents(), new ComponentWindow(null), mach, null);

    for (String uutName: uuts) {
      if (uutName.equals("Mach.None.1")) {
        continue;
      }
      String layout = mach.getMach().getMachUUTLayout(uutName);
      if (layout == null || layout.trim().isEmpty()) {
        System.out.println("No layout - not generating " + uutName);
        continue;
      }
      MachUUT uut = mach.getMach().getMachUUT(uutName);
      graph.setUUT(uut, null);
      File dir = new File(targetDirectory);
      // Creates the directory tree if it is missing; a failed export is only logged, and the loop
      // goes on.
      dir.mkdirs();
      File imageFile = new File(dir, uutName + ".png");
      if (!graph.exportToImageFile(imageFile, "PNG")) {
        System.out.println("Error generating " + uutName);
      }
    }
  }

  public static void main(String[] args) throws Exception
  {
    new GenerateUUTImages(args).process();
  }

}
