<?xml version="1.0" encoding="UTF-8"?>
<!-- uuts.html from the UUT list dump (document_uuts). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/UUTS">
    <html>
      <head><title>MACH UUTs</title></head>
      <body>
        <h1>MACH UUTs</h1>
        <p>MACH version <xsl:value-of select="Version"/></p>
        <table border="1">
          <tr><th>UUT</th><th>Description</th><th>Revision</th><th>Release status</th><th>Baseline</th><th>Space</th></tr>
          <xsl:for-each select="UUT">
            <xsl:sort select="Name"/>
            <tr>
              <td><xsl:value-of select="Name"/></td>
              <td><xsl:value-of select="Description"/></td>
              <td><xsl:value-of select="Revision"/></td>
              <td><xsl:value-of select="ReleaseStatus"/></td>
              <td><xsl:value-of select="Baseline"/></td>
              <td><xsl:value-of select="Space"/></td>
            </tr>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
