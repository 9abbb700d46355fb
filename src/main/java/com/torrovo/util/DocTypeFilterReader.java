package com.torrovo.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * A Reader that gives the wrapped XML document with its document type declaration replaced by
 * the given one, or with the given one added before the root element where the document has none.
 * A validating parser then checks the document against the DTD that the caller chose, whatever
 * the document itself names.
 */
public class DocTypeFilterReader extends Reader {

   private final Reader in;
   private final String docType;
   private Reader filtered;

   public DocTypeFilterReader (Reader i_in, String i_docType) {
      in = i_in;
      docType = i_docType;
   }

   public int read (char[] i_buf, int i_off, int i_len) throws IOException {
      // The declaration can only be placed once the prolog has been seen, so the document is read
      // whole on the first call.
      if (filtered == null) {
         StringBuffer sb = new StringBuffer ();
         char[] b = new char [4096];
         int n;
         while ((n = in.read (b)) != -1)
            sb.append (b, 0, n);
         filtered = new StringReader (filter (sb.toString ()));
      }
      return filtered.read (i_buf, i_off, i_len);
   }

   public void close () throws IOException {
      in.close ();
   }

   /**
    * Walks the prolog: the XML declaration, processing instructions and comments are kept where
    * they are; a DOCTYPE is swapped for docType, else docType goes before the root element.
    */
   private String filter (String i_doc) {
      int pos = 0;
      while (true) {
         int i = i_doc.indexOf ('<', pos);
         if (i < 0)
            return i_doc; // no root element: left for the parser to reject
         if (i_doc.startsWith ("<?", i))
            pos = skipPast (i_doc, "?>", i);
         else if (i_doc.startsWith ("<!--", i))
            pos = skipPast (i_doc, "-->", i);
         else if (i_doc.startsWith ("<!DOCTYPE", i))
            return i_doc.substring (0, i) + docType + i_doc.substring (docTypeEnd (i_doc, i));
         else
            return i_doc.substring (0, i) + docType + i_doc.substring (i);
      }
   }

   private static int skipPast (String i_doc, String i_end, int i_from) {
      int i = i_doc.indexOf (i_end, i_from);
      return i < 0 ? i_doc.length () : i + i_end.length ();
   }

   /**
    * @return the index just past the '>' that closes the DOCTYPE at i_start, looking past quoted
    * literals, comments and an internal subset in brackets.
    */
   private static int docTypeEnd (String i_doc, int i_start) {
      boolean subset = false;
      int i = i_start + "<!DOCTYPE".length ();
      while (i < i_doc.length ()) {
         char c = i_doc.charAt (i);
         if (c == '"' || c == '\'')
            i = skipPast (i_doc, String.valueOf (c), i + 1);
         else if (subset && i_doc.startsWith ("<!--", i))
            i = skipPast (i_doc, "-->", i);
         else if (c == '[') {
            subset = true;
            i++;
         } else if (c == ']') {
            subset = false;
            i++;
         } else if (c == '>' && !subset)
            return i + 1;
         else
            i++;
      }
      return i;
   }

}
