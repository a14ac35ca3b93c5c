<?xml version="1.0" encoding="UTF-8"?>
<!-- The combined diagnose document of MachDiagnose as an HTML page: every keyword of the calculation
     with its value, where the value comes from and the keywords it was calculated from. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/root">
    <xsl:variable name="d" select="Diagnose"/>
    <html>
      <head><title><xsl:value-of select="concat('Mach diagnose: ', $d/RootKeyword)"/></title></head>
      <body>
        <h1><xsl:value-of select="concat($d/System, ' ', $d/Dataset, ' ', $d/Coordinate)"/></h1>
        <p><xsl:value-of select="concat('Mach version ', $d/Version, ', UUT ', $d/UUT)"/></p>
        <table border="1">
          <tr><th>Keyword</th><th>Internal name</th><th>Value</th><th>Units</th><th>Source</th><th>Status</th><th>Calculated from</th></tr>
          <xsl:for-each select="$d/Keywords/Keyword">
            <tr>
              <td><xsl:value-of select="ExternalName"/></td>
              <td><xsl:value-of select="InternalName"/></td>
              <td><xsl:value-of select="Value"/></td>
              <td><xsl:value-of select="Units"/></td>
              <td><xsl:value-of select="ValueSource"/></td>
              <td><xsl:value-of select="Status"/></td>
              <td><xsl:for-each select="ExpressionKeywords/ExpressionKeyword"><xsl:value-of select="concat(., ' ')"/></xsl:for-each>
                <xsl:value-of select="Equation"/></td>
            </tr>
          </xsl:for-each>
        </table>
        <xsl:apply-templates select="$d" mode="more"/>
        <h2>Messages</h2>
        <ul><xsl:for-each select="$d/LoggerMessages/LoggerMessage"><li><xsl:value-of select="concat(Level, ': ', Message)"/></li></xsl:for-each></ul>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="Diagnose" mode="more"/>
</xsl:stylesheet>
