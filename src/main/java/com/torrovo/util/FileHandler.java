package com.torrovo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public class FileHandler {

   /**
    * Copies i_in into i_file through i_buffer. i_in is left open for its caller to close; the
    * file is always closed.
    */
   public static void copyToFile (InputStream i_in, File i_file, byte[] i_buffer)
      throws IOException {
      FileOutputStream out = new FileOutputStream (i_file);
      try {
         int n;
         while ((n = i_in.read (i_buffer)) != -1)
            out.write (i_buffer, 0, n);
      } finally {
         out.close ();
      }
   }

}
