<?xml version="1.0" encoding="UTF-8"?>
<!-- components.html from the components dump (component_document). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/ComponentsC">
    <html>
      <head><title>MACH components</title></head>
      <body>
        <h1>MACH components</h1>
        <p>MACH version <xsl:value-of select="Version"/></p>
        <table border="1">
          <tr><th>Component</th><th>Module</th><th>Description</th><th>UUTs</th></tr>
          <xsl:for-each select="ComponentC">
            <xsl:sort select="Name"/>
            <tr>
              <td><xsl:value-of select="Name"/></td>
              <td><xsl:value-of select="ModuleC"/></td>
              <td><xsl:value-of select="Description"/></td>
              <td><xsl:for-each select="UUTSC/UUT"><xsl:sort select="."/><xsl:value-of select="."/><br/></xsl:for-each></td>
            </tr>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
