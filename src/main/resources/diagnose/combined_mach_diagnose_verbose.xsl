<?xml version="1.0" encoding="UTF-8"?>
<!-- The combined diagnose page with the components and modules of the calculation and its unit
     conversions added. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="diagnose/combined_mach_diagnose.xsl"/>

  <xsl:template match="Diagnose" mode="more">
    <h2>Components</h2>
    <ul><xsl:for-each select="Components/Component"><li><xsl:value-of select="concat(Name, ': ', Description)"/></li></xsl:for-each></ul>
    <h2>Modules</h2>
    <ul><xsl:for-each select="Modules/Module"><li><xsl:value-of select="concat(Name, ': ', Description)"/></li></xsl:for-each></ul>
    <xsl:if test="UnitConversions/UnitConversion">
      <h2>Unit conversions</h2>
      <ul><xsl:for-each select="UnitConversions/UnitConversion">
        <li><xsl:value-of select="concat(Keyword, ': ', FromValue, ' ', FromUnit, ' to ', ToValue, ' ', ToUnit)"/></li>
      </xsl:for-each></ul>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
