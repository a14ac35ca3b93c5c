<?xml version="1.0" encoding="UTF-8"?>
<!-- units.html from the units dump (unit_document): the quantity types and their units, each unit's
     row named by the unit (the mach_diagnose report links to units.html#UNIT). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/Quantities">
    <html>
      <head><title>MACH units</title></head>
      <body>
        <h1>MACH units</h1>
        <p>MACH version <xsl:value-of select="Version"/></p>
        <xsl:for-each select="Quantity">
          <xsl:sort select="Name"/>
          <h2><xsl:value-of select="Name"/></h2>
          <p><xsl:value-of select="Description"/>. Coherent unit <xsl:value-of select="CoherentUnit"/>;
            powers of length <xsl:value-of select="LengthPower"/>, mass <xsl:value-of select="MassPower"/>,
            time <xsl:value-of select="TimePower"/>, current <xsl:value-of select="CurrentPower"/>,
            temperature <xsl:value-of select="TemperaturePower"/>, substance <xsl:value-of select="SubstancePower"/>,
            luminous intensity <xsl:value-of select="LumnousPower"/>.</p>
          <table border="1">
            <tr><th>Unit</th><th>Aliases</th><th>Bias</th><th>Factor</th><th>Description</th></tr>
            <xsl:for-each select="UnitsQ/Unit">
              <xsl:sort select="Name"/>
              <tr id="{Name}">
                <td><xsl:value-of select="Name"/></td>
                <td><xsl:for-each select="Aliases/Alias"><xsl:value-of select="."/><xsl:text> </xsl:text></xsl:for-each></td>
                <td><xsl:value-of select="Bias"/></td>
                <td><xsl:value-of select="Factor"/></td>
                <td><xsl:value-of select="Description"/></td>
              </tr>
            </xsl:for-each>
          </table>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
