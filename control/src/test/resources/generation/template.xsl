<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="className"/>
  <xsl:template match="/">class=<xsl:value-of select="$className"/> name=<xsl:value-of select="/equipment-model/information/class-name"/> included=<xsl:value-of select="count(//view)"/></xsl:template>
</xsl:stylesheet>
