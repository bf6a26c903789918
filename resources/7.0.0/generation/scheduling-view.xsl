<?xml version="1.0" encoding="UTF-8"?>
<!-- The scheduling view of a class that deploy units include: its scheduling units. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/equipment-model">
    <class-scheduling-view>
      <xsl:copy-of select="scheduling-units"/>
    </class-scheduling-view>
  </xsl:template>
</xsl:stylesheet>
