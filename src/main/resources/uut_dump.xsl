<?xml version="1.0" encoding="UTF-8"?>
<!-- One UUT's page from its dump (document_uuts): the diagram that GenerateUUTImages writes, the
     components with their keywords and ports, the aggregates and the port types. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/UUTU">
    <html>
      <head><title>UUT <xsl:value-of select="NameU"/></title></head>
      <body>
        <h1>UUT <xsl:value-of select="NameU"/></h1>
        <p><xsl:value-of select="DescriptionU"/></p>
        <p>Space <xsl:value-of select="SpaceU"/>, revision <xsl:value-of select="RevisionU"/>,
          <xsl:value-of select="ReleaseStatusU"/>, baseline <xsl:value-of select="BaselineU"/>;
          MACH version <xsl:value-of select="Version"/></p>
        <p><img src="{DiagramU}.png" alt="diagram of {NameU}"/></p>
        <xsl:for-each select="ComponentsU/ComponentU">
          <h2>Component <xsl:value-of select="NameU"/> (module <xsl:value-of select="ModuleU"/>)</h2>
          <table border="1">
            <tr><th>Internal name</th><th>Keyword</th><th>Type</th><th>Quantity type</th><th>Equation</th><th>Calculated</th><th>Description</th></tr>
            <xsl:for-each select="KeywordsU/KeywordU">
              <xsl:sort select="InternalNameU"/>
              <tr>
                <td><xsl:value-of select="InternalNameU"/></td>
                <td><xsl:value-of select="ExternalNameU"/></td>
                <td><xsl:value-of select="KeywordTypeU"/></td>
                <td><xsl:value-of select="QuantityTypeU"/></td>
                <td><xsl:value-of select="EquationU"/></td>
                <td><xsl:value-of select="CalculationExistsU"/></td>
                <td><xsl:value-of select="DescriptionU"/></td>
              </tr>
            </xsl:for-each>
          </table>
          <xsl:if test="PortsU">
            <table border="1">
              <tr><th>Port</th><th>Direction</th><th>Port type</th><th>From</th><th>To</th></tr>
              <xsl:for-each select="PortsU/PortU">
                <tr>
                  <td><xsl:value-of select="NameU"/></td>
                  <td><xsl:value-of select="DirectionU"/></td>
                  <td><xsl:value-of select="TypeU"/></td>
                  <td><xsl:for-each select="FromU"><xsl:value-of select="."/><br/></xsl:for-each></td>
                  <td><xsl:for-each select="ToU"><xsl:value-of select="."/><br/></xsl:for-each></td>
                </tr>
              </xsl:for-each>
            </table>
          </xsl:if>
        </xsl:for-each>
        <xsl:if test="AggregatesU">
          <h2>Aggregates</h2>
          <table border="1">
            <tr><th>Aggregate</th><th>Module</th><th>Expression</th><th>Description</th><th>Priority</th></tr>
            <xsl:for-each select="AggregatesU/AggregateU">
              <tr>
                <td><xsl:value-of select="NameU"/></td>
                <td><xsl:value-of select="ModuleU"/></td>
                <td><xsl:value-of select="ExpressionU"/></td>
                <td><xsl:value-of select="DescriptionU"/></td>
                <td><xsl:value-of select="PriorityU"/></td>
              </tr>
            </xsl:for-each>
          </table>
        </xsl:if>
        <h2>Port types</h2>
        <xsl:for-each select="PortTypes/PortType">
          <h3><xsl:value-of select="Space"/>.<xsl:value-of select="Name"/> (<xsl:value-of select="Category"/>)</h3>
          <p><xsl:value-of select="Description"/></p>
          <table border="1">
            <tr><th></th><th>Name</th><th>Description</th><th>Quantity type</th></tr>
            <xsl:for-each select="StatesU/StateU | PropertiesU/PropertyU">
              <tr>
                <td><xsl:choose><xsl:when test="self::StateU">state</xsl:when><xsl:otherwise>property</xsl:otherwise></xsl:choose></td>
                <td><xsl:value-of select="Name"/></td>
                <td><xsl:value-of select="Description"/></td>
                <td><xsl:value-of select="QuantityType"/></td>
              </tr>
            </xsl:for-each>
          </table>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
