<?xml version="1.0" encoding="UTF-8"?>
<!-- The diagnose report (MachDiagnoseParser's document) as an HTML page: the keyword, its value and
     how it was calculated, each input below the keyword that uses it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/Diagnose">
    <html>
      <head><title><xsl:value-of select="concat(Program, ': ', Keyword/Name)"/></title></head>
      <body>
        <h1><xsl:value-of select="concat(Branding, ' ', Program)"/></h1>
        <table>
          <tr><td><xsl:value-of select="SystemLabel"/></td><td><xsl:value-of select="System"/></td></tr>
          <tr><td><xsl:value-of select="DatasetLabel"/></td><td><xsl:value-of select="Dataset"/></td></tr>
          <tr><td><xsl:value-of select="CoordinateLabel"/></td><td><xsl:value-of select="Coordinate"/></td></tr>
          <tr><td><xsl:value-of select="UUTLabel"/></td><td><a href="{UUTLink}"><xsl:value-of select="UUT"/></a></td></tr>
          <tr><td><xsl:value-of select="VersionLabel"/></td><td><xsl:value-of select="Version"/></td></tr>
          <xsl:for-each select="SpecifiedKeywordValue">
            <tr><td><xsl:value-of select="Name"/></td><td><xsl:value-of select="concat(Value, ' ', Unit)"/></td></tr>
          </xsl:for-each>
        </table>
        <h2><xsl:value-of select="concat(CalculatingLabel, Keyword/Name)"/></h2>
        <ul><xsl:apply-templates select="Keyword"/></ul>
        <xsl:apply-templates select="ModelUncertainty"/>
        <xsl:if test="LoggerMessages">
          <h2><xsl:value-of select="LoggerLabel"/></h2>
          <ul><xsl:for-each select="LoggerMessages/LoggerMessage"><li><xsl:value-of select="."/></li></xsl:for-each></ul>
        </xsl:if>
        <xsl:if test="FailedKeywords/FailedKeyword">
          <h2><xsl:value-of select="FailedKeywordsLabel"/></h2>
          <ul><xsl:for-each select="FailedKeywords/FailedKeyword"><li><xsl:value-of select="."/></li></xsl:for-each></ul>
        </xsl:if>
        <xsl:if test="FailedKeywordsMeasured/FailedKeyword">
          <h2><xsl:value-of select="FailedKeywordsMeasuredLabel"/></h2>
          <ul><xsl:for-each select="FailedKeywordsMeasured/FailedKeyword"><li><xsl:value-of select="."/></li></xsl:for-each></ul>
        </xsl:if>
        <h2><xsl:value-of select="ContactInformation"/></h2>
        <p><a href="{concat(ContactLink, Keyword/Name)}"><xsl:value-of select="ContactSubHeading"/></a></p>
      </body>
    </html>
  </xsl:template>

  <!-- A keyword: value, units, where the value comes from, its equation and notes, then its inputs. -->
  <xsl:template match="Keyword">
    <li>
      <b><a href="{NameLink}"><xsl:value-of select="Name"/></a></b>
      <xsl:text> = </xsl:text><xsl:value-of select="Value"/><xsl:text> </xsl:text>
      <a href="{UnitsLink}"><xsl:value-of select="Units"/></a>
      <xsl:value-of select="concat(' (', ValueSource, ', ', Status, ')')"/>
      <xsl:if test="Component">
        <xsl:value-of select="concat(' ', /Diagnose/ComponentLabel, ' ', Component)"/>
      </xsl:if>
      <xsl:if test="Equation">
        <br/><xsl:value-of select="/Diagnose/EquationLabel"/><xsl:text> </xsl:text>
        <xsl:value-of select="Equation" disable-output-escaping="yes"/>
      </xsl:if>
      <xsl:for-each select="CodedKeywordInformation"><br/><xsl:copy-of select="node()"/></xsl:for-each>
      <xsl:for-each select="UnitConversion">
        <br/><xsl:value-of select="concat(../UnitConversionLabel1, FromValue, ' ', FromUnit, ../UnitConversionLabel2, ToValue, ' ', ToUnit)"/>
      </xsl:for-each>
      <xsl:if test="RelatedKeywords/Keyword">
        <ul><xsl:apply-templates select="RelatedKeywords/Keyword"/></ul>
      </xsl:if>
    </li>
  </xsl:template>

  <!-- Uncertainty of the keyword and the contribution of each of its inputs. -->
  <xsl:template match="ModelUncertainty">
    <h2><xsl:value-of select="UncertaintyHeader2"/></h2>
    <table>
      <tr><td><xsl:value-of select="CombinedStandardLabel"/></td><td><xsl:value-of select="CombinedStandard"/></td></tr>
      <tr><td><xsl:value-of select="CoverageFactorLabel"/></td><td><xsl:value-of select="CoverageFactor"/></td></tr>
      <tr><td><xsl:value-of select="ExpandedUncertaintyLabel"/></td><td><xsl:value-of select="ExpandedUncertainty"/></td></tr>
    </table>
    <xsl:if test="RequiredKeywords/ModelUncertainty">
      <table border="1">
        <tr><th>Keyword</th><th>Uncertainty</th><th>Units</th><th>Sensitivity</th><th>Sqrt(Contribution)</th></tr>
        <xsl:for-each select="RequiredKeywords/ModelUncertainty">
          <tr>
            <td><a href="{KeywordLink}"><xsl:value-of select="Keyword"/></a></td>
            <td><xsl:value-of select="Uncertainty"/></td>
            <td><a href="{UnitsLink}"><xsl:value-of select="Units"/></a></td>
            <td><xsl:value-of select="Sensitivity"/></td>
            <td><xsl:value-of select="SqrtContribution"/></td>
          </tr>
        </xsl:for-each>
      </table>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
